/*
 * Holds one server-delivered promotion: its schedule and wait settings, the packages that must or
 * must not be installed, its ordered steps and its response actions. build picks a concrete
 * subclass from the DTO's display point, copies the shared fields, runs the subclass's init, then
 * builds the steps and responses and parses the package lists. The state then moves from
 * INITIALIZED to LOAD_COMPLETE through load and to VERIFIED through verify, and clear sets it back
 * to INITIALIZED. qualify decides whether the promotion may be shown at a given moment.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.cydero.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.util.LimitedEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class PromoMessage {
    protected String campaignName;
    protected int displayPoint;
    protected Date expirationDate;
    protected String messageId;
    protected int minimumWaitHours;
    protected int minimumWaitOpens;
    protected int minimumWaitTurns;
    protected Date modifiedDate;
    protected int promoId;
    protected Date scheduledDate;
    protected Date sentDate;
    /**
     * Package names from the DTO's comma-separated text; empty entries and entries that
     * StringUtils.isNumeric accepts are dropped.
     */
    protected List<String> appExclusionList = new ArrayList<String>();
    protected List<String> appInclusionList = new ArrayList<String>();
    protected List<PromoResponseAction> responses = new ArrayList<PromoResponseAction>();
    protected List<PromoStep> steps = new ArrayList<PromoStep>();
    /**
     * Changed only by build, load, clear, verify and setState.
     */
    private State state = State.UNINITIALIZED;

    /**
     * Links the integer display point sent by the server to the subclass that handles it; UNKNOWN
     * and MAIN_MENU_APP_OPEN have no class, so build rejects them.
     */
    public static enum DisplayPoint {
        UNKNOWN                         ( 0, null),
        MAIN_MENU_APP_OPEN              ( 1, null),
        APP_ENTRY                       (10, PromoMessageAppEntry.class),
        END_OF_TURN                     (20, PromoMessageEndOfTurn.class);

        private int value;
        private Class<? extends PromoMessage> clazz;

        public Class<? extends PromoMessage> getClazz() throws ExceptionPromo {
            if (clazz == null) {
                throw new ExceptionPromo("Can't instantiate a DisplayPoint of " + name());
            }
            return clazz;
        }

        private DisplayPoint(int intValue, Class<? extends PromoMessage> clazz) {
            this.value = intValue;
            this.clazz = clazz;
        }
        /**
         * Linear search over the constants, so 20 gives END_OF_TURN, while 5 matches nothing and
         * throws.
         */
        public static DisplayPoint fromValue(int value) throws ExceptionPromo {
            for (DisplayPoint d : values()) {
                if (d.value == value) {
                    return d;
                }
            }
            throw new ExceptionPromo(String.format("Invalid DisplayPoint value %d", value));
        }
    }

    public static enum State {
        UNINITIALIZED,
        INITIALIZED,
        LOAD_COMPLETE,
        VERIFIED
    }

    /**
     * toString gives readable text, so CANNOT_RUN_NOW prints as "cannot run now".
     */
    public static enum QualifiedAs {
        CAN_RUN_NOW,
        CANNOT_RUN_NOW, ALREADY_SHOWN, EXPIRED;

        @Override
        public String toString() {
            return name().replace("_", " ").toLowerCase();
        }
    }

    /**
     * Subclass hook that build calls after the shared fields are copied but before any steps or
     * responses are added, so at that point both lists are still empty.
     */
    abstract protected void init(V3PromoMessageDto dto) throws ExceptionPromo;

    public static PromoMessage build(V3PromoMessageDto dto) throws ExceptionPromo {
        try {
            DisplayPoint dp = DisplayPoint.fromValue(dto.displayPoint);
            // Reflection needs a no-argument constructor that can be reached; if it can't, the
            // exceptions caught below are turned into ExceptionPromo.
            PromoMessage pm = dp.getClazz().newInstance();

            pm.campaignName          = dto.campaignName;
            pm.displayPoint          = dto.displayPoint;
            pm.expirationDate        = dto.expirationDate;
            pm.messageId             = dto.messageId;
            pm.minimumWaitHours      = dto.minimumWaitHours;
            pm.minimumWaitOpens      = dto.minimumWaitOpens;
            pm.minimumWaitTurns      = dto.minimumWaitTurns;
            pm.modifiedDate          = dto.modifiedDate;
            pm.promoId               = dto.promoId;
            pm.scheduledDate         = dto.scheduledDate;
            pm.sentDate              = dto.sentDate;

            pm.init(dto);

            // A null steps list stops the build; each step is built with a reference back to this
            // message and kept in DTO order.
            if (dto.steps == null) {
                throw new ExceptionPromo("Promotions need at least one step");
            }
            for (V3PromoStepDto promoStep : dto.steps) {
                pm.steps.add(PromoStep.build(pm, promoStep));
            }

            if (dto.responses == null) {
                throw new ExceptionPromo("Promotions need at least one response");
            }
            for (V3PromoResponseDto promoResponseAction : dto.responses) {
                pm.responses.add(PromoResponseAction.build(pm, promoResponseAction));
            }

            if (dto.appExclusionList != null) {
                // Splitting "a,,b" gives "a", "" and "b"; the empty entry is skipped, so only a
                // and b are kept.
                for (String packageName : dto.appExclusionList.split(",")) {
                    if (packageName.length() > 0 && !StringUtils.isNumeric(packageName)) {
                        pm.appExclusionList.add(packageName);
                    }
                }
            }
            if (dto.appInclusionList != null) {
                for (String packageName : dto.appInclusionList.split(",")) {
                    if (packageName.length() > 0 && !StringUtils.isNumeric(packageName)) {
                        pm.appInclusionList.add(packageName);
                    }
                }
            }

            // Reached only when every step, response and list was built without an exception, so a
            // returned message always starts out INITIALIZED.
            pm.state = State.INITIALIZED;

            return pm;
        } catch (ExceptionPromo e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw new ExceptionPromo(e.getMessage());
        } catch (InstantiationException e) {
            throw new ExceptionPromo(e.getMessage());
        }
    }

    /**
     * The checks run in a fixed order and the first one to fail decides the result. A nonzero
     * LimitedEvent count for the message id means ALREADY_SHOWN. A null expiration never expires,
     * and a time exactly equal to the expiration still passes. If any excluded package is
     * installed, or any included package is missing, the result is CANNOT_RUN_NOW; empty lists
     * impose nothing. The minimum-wait fields are not consulted here.
     */
    public QualifiedAs qualify(Date now) {
        if (LimitedEvent.getCount(getMessageId()) != 0) {
            return QualifiedAs.ALREADY_SHOWN;
        }

        if (getExpirationDate() != null && now.after(getExpirationDate())) {
            return QualifiedAs.EXPIRED;
        }

        PackageManager pm = Application.getContext().getPackageManager();

        for (String packageName : appExclusionList) {
            try {
                pm.getPackageInfo(packageName, 0);
                //if this succeeds, the package is installed, so we don't run the promo
                return QualifiedAs.CANNOT_RUN_NOW;
            } catch (PackageManager.NameNotFoundException e) {
                //the package is not installed, which is what we want here
            }
        }

        for (String packageName : appInclusionList) {
            try {
                pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                //the package is NOT installed, so we don't run the promo
                return QualifiedAs.CANNOT_RUN_NOW;
            }
        }

        return QualifiedAs.CAN_RUN_NOW;
    }

    /**
     * Steps load in list order; if a step throws, the loop stops and the state stays as it was.
     */
    public void load() throws ExceptionPromo {
        for (PromoStep promoStep : steps) {
            promoStep.load();
        }
        state = State.LOAD_COMPLETE;
    }

    /**
     * As with load, an exception from any step leaves the state unchanged.
     */
    public void clear() throws ExceptionPromo {
        for (PromoStep promoStep : steps) {
            promoStep.clear();
        }
        state = State.INITIALIZED;
    }

    public void verify() throws ExceptionPromo {
        for (PromoStep promoStep : steps) {
            promoStep.verify();
        }
        state = State.VERIFIED;
    }

    /**
     * Hands this message to the step, which lets the step reach the message's other data.
     */
    public void runStep(PromoStep step, Activity activity) throws ExceptionPromo {
        step.run(this, activity);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Returns the live list, so any change a caller makes to it also changes this message.
     */
    public List<PromoStep> getSteps() {
        return steps;
    }

    public void setSteps(List<PromoStep> steps) {
        this.steps = steps;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public int getDisplayPoint() {
        return displayPoint;
    }

    public void setDisplayPoint(int displayPoint) {
        this.displayPoint = displayPoint;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMinimumWaitHours() {
        return minimumWaitHours;
    }

    public void setMinimumWaitHours(int minimumWaitHours) {
        this.minimumWaitHours = minimumWaitHours;
    }

    public int getMinimumWaitOpens() {
        return minimumWaitOpens;
    }

    public void setMinimumWaitOpens(int minimumWaitOpens) {
        this.minimumWaitOpens = minimumWaitOpens;
    }

    public int getMinimumWaitTurns() {
        return minimumWaitTurns;
    }

    public void setMinimumWaitTurns(int minimumWaitTurns) {
        this.minimumWaitTurns = minimumWaitTurns;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public int getPromoId() {
        return promoId;
    }

    public void setPromoId(int promoId) {
        this.promoId = promoId;
    }

    public List<PromoResponseAction> getResponses() {
        return responses;
    }

    public void setResponses(List<PromoResponseAction> responses) {
        this.responses = responses;
    }

    public Date getScheduledDate() {
        return scheduledDate;
    }

    public void setScheduledDate(Date scheduledDate) {
        this.scheduledDate = scheduledDate;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }
}
