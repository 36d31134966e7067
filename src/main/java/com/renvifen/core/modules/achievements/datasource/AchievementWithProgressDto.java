/*
 * Carries one achievement as received from the server, together with the client's progress toward
 * it. setProgress and addProgress update metricProgress and promote the status once the target
 * quantity is reached; goal-type items are marked for client completion. equals and hashCode rest
 * on id alone. compareTo sorts goals first, then daily items, then by status and the order field.
 * The metric may carry dotted prefixes, and its stripped last segment is cached for checks against
 * the core action list.
 */
package com.renvifen.core.modules.achievements.datasource;

import android.text.format.DateUtils;

import com.google.gson.annotations.Expose;
import com.cydero.functional.FP;
import com.cydero.io.StringUtils;
import com.renvifen.core.api.Enums;
import com.renvifen.core.util.Config;

import java.io.Serializable;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AchievementWithProgressDto implements Comparable, Serializable {
    private static final String TAG = AchievementWithProgressDto.class.getCanonicalName();
    public static final String CLIENT_METRIC_TWEET = "Tweet";
    public static final String CLIENT_METRIC_FACEBOOK_LIKE = "FacebookLike";
    public static final String CLIENT_METRIC_TWITTER_FOLLOW = "TwitterFollow";
    public static final String CLIENT_METRIC_FACEBOOK_LIKE_CYDERO = "CyderoFacebookLike";
    public static final String CLIENT_METRIC_TWITTER_FOLLOW_CYDERO = "CyderoTwitterFollow";
    public static final String CLIENT_METRIC_FB_CONNECT = "FBConnect";
    public static final String CLIENT_METRIC_RATE_US = "RateUs";
    public static final String CLIENT_METRIC_SHARE_PHOTO = "SharePhoto";
    public static final String CLIENT_METRIC_SMS_INVITES_SENT = "SMSInvitesSent";
    public static final String CLIENT_METRIC_FACEBOOK_INVITES_SENT = "FacebookInvitesSent";
    public static final String CLIENT_METRIC_FACEBOOK_FRIENDS_PLAYED = "FacebookFriendsPlayed";
    public static final String CLIENT_METRIC_BOUGHT_CURRENCY = "HasBoughtCurrency";
    public static final String CLIENT_METRIC_BRAG = "Brag";
    public static final String CLIENT_METRIC_HAS_PROFILE_PICTURE = "HasProfilePicture";
    /**
     * Lists every CLIENT_METRIC value above except Brag, as literal strings rather than references
     * to the constants.
     */
    public static final String[] CORE_ACTIONS = {
            "Tweet",
            "FacebookLike",
            "TwitterFollow",
            "CyderoFacebookLike",
            "CyderoTwitterFollow",
            "FBConnect",
            "RateUs",
            "SharePhoto",
            "SMSInvitesSent",
            "FacebookInvitesSent",
            "HasBoughtCurrency",
            "HasProfilePicture",
            "FacebookFriendsPlayed"
    };
    @Expose
    private Enums.Games game;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private int id;
    @Expose
    private Enums.AchievementStatus status;
    @Expose
    private Enums.AchievementType type;
    @Expose
    private Enums.AchievementScope scope;
    @Expose
    private Enums.AchievementTrackingMethod trackingMethod;
    @Expose
    private String metric;
    @Expose
    private String internalMetric;
    @Expose
    private int metricQuantity;
    @Expose
    private int metricProgress;
    @Expose
    private Enums.AchievementRewardType rewardType;
    @Expose
    private int rewardCommodityId;
    @Expose
    private int rewardQuantity;

    @Expose
    private int order;

    @Expose
    private Date validTo;

    @Expose
    private int coinPrice;

    /**
     * Starts as INCREMENT and keeps that value unless deserialization or other code sets it.
     */
    @Expose
    private Enums.AchievementIncrementMode incrementMode = Enums.AchievementIncrementMode.INCREMENT;

    @Expose
    @Nullable
    private String metadata;

    /**
     * Cache for getMetricWithoutPrefix. It is transient, so it is null again after Java
     * deserialization and is recomputed on first use.
     */
    @Nullable
    private transient String metricWithoutPrefix;

    @NotNull
    public String getMetricWithoutPrefix() {
        if (metricWithoutPrefix == null) {
            // Keeps the last piece after splitting on dots, so a metric of a.b.Tweet yields Tweet.
            // The result is stored on the first call, and later calls return the stored value.
            String[] splits = StringUtils.split(metric, '.');
            metricWithoutPrefix = splits[splits.length - 1];
        }
        return metricWithoutPrefix;
    }

    public Enums.AchievementStatus getStatus() {
        return status;
    }

    public int getId() {
        return id;
    }

    public Enums.AchievementTrackingMethod getTrackingMethod() {
        return trackingMethod;
    }

    public Enums.AchievementScope getScope() {
        return scope;
    }

    public Enums.AchievementType getType() {
        return type;
    }

    /**
     * Returns whether the new progress meets the target even when the status was already Complete:
     * quantity 5 and progress 5 give true. A Goal moves to ClientMarkedReadyForCompletion and any
     * other type to ReadyForCompletion. A Complete status is left alone, and a later drop in
     * progress does not move the status back.
     */
    public boolean setProgress(int progress) {
        metricProgress = progress;
        boolean goalComplete = metricProgress >= metricQuantity;
        if (goalComplete && status != Enums.AchievementStatus.Complete) {
            status = getType() == Enums.AchievementType.Goal ? Enums.AchievementStatus.ClientMarkedReadyForCompletion : Enums.AchievementStatus.ReadyForCompletion;
        }
        return goalComplete;
    }

    /**
     * A negative delta lowers progress, but, as with setProgress, the status is not lowered.
     */
    public boolean addProgress(int delta) {
        return setProgress(metricProgress + delta);
    }

    public int getMetricProgress() {
        return metricProgress;
    }

    public int getMetricQuantity() {
        return metricQuantity;
    }

    @Override
    public boolean equals(Object o) {
        // Matches by id alone, so two copies of one achievement with different progress compare
        // equal.
        return super.equals(o) || (o != null && o instanceof AchievementWithProgressDto && ((AchievementWithProgressDto) o).getId() == this.getId());
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public int getRewardQuantity() {
        return rewardQuantity;
    }

    public String getMetric() {
        return metric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public String getInternalMetric() {
        return internalMetric;
    }

    public void setInternalMetric(String internalMetric) {
        this.internalMetric = internalMetric;
    }

    public void setStatus(Enums.AchievementStatus status) {
        this.status = status;
    }

    public boolean hasCoreAction() {
        // Uses the stripped metric from getMetricWithoutPrefix, so dotted prefixes do not affect
        // the check. It is true when the lookup over CORE_ACTIONS returns non-null.
        return FP.find(FP.CHARACTERISTIC_PREDICATE_FUNCTION.evaluate(getMetricWithoutPrefix()), CORE_ACTIONS) != null;
    }

    public int getPrice() {
        return coinPrice;
    }

    public Enums.AchievementRewardType getRewardType() {
        return rewardType;
    }

    public int getRewardCommodityId() {
        return rewardCommodityId;
    }

    public String getDescription() {
        return description;
    }

    public Date getValidTo() {
        return validTo;
    }

    /**
     * With no validTo it formats zero seconds. Otherwise it formats the whole seconds left,
     * truncated by integer division: 90500 ms left gives 90 seconds, shown as 01:30.
     */
    public String getRemainingTime() {
        String ret;
        if (validTo == null) {
            ret = DateUtils.formatElapsedTime(0);
        } else {
            long remainingInSeconds = (validTo.getTime() - new Date().getTime()) / 1000;
            ret = DateUtils.formatElapsedTime(remainingInSeconds);
        }
        return ret;
    }

    public Enums.AchievementIncrementMode getIncrementMode() {
        return incrementMode;
    }

    @Nullable
    public String getMetadata() {
        return metadata;
    }

    public boolean awardsCurrency() {
        // True only for a commodity reward whose id equals the configured currency commodity id.
        return rewardType == Enums.AchievementRewardType.Commodity && rewardCommodityId == Config.CURRENCY.getCommodityId();
    }

    /**
     * Throws ClassCastException for any other type, because the argument is cast without a check.
     * The rules apply in sequence: identical type, status and scope sort by ascending order.
     * Otherwise a Goal comes before a non-Goal, then Daily scope before non-Daily, then, for the
     * same type, the ordering goes by status. Anything else falls back to order.
     */
    @Override
    public int compareTo(Object another) {
        int retval = -1;
        AchievementWithProgressDto other = (AchievementWithProgressDto) another;
        if (type == other.type && status == other.status && scope == other.scope) {
            // Ascending by the order field: order 2 against order 5 gives -3, so this item comes
            // first.
            retval = getOrder() - other.getOrder();
        } else if (type == Enums.AchievementType.Goal && other.type != Enums.AchievementType.Goal) {
            retval = -1;
        } else if (type != Enums.AchievementType.Goal && other.type == Enums.AchievementType.Goal) {
            retval = 1;
        } else if (scope == Enums.AchievementScope.Daily && other.scope != Enums.AchievementScope.Daily) {
            retval = -1;
        } else if (scope != Enums.AchievementScope.Daily && other.scope == Enums.AchievementScope.Daily) {
            retval = 1;
        } else if (type == other.type) {
            // Equal statuses fall back to order. If the other item is ready for completion, this
            // one goes after it, whatever other status this one has.
            if (status == other.status) {
                retval = getOrder() - other.getOrder();
            } else if (other.status == Enums.AchievementStatus.ReadyForCompletion) {
                retval = 1;
            } else if (other.status == Enums.AchievementStatus.Complete ||
                    (other.status == Enums.AchievementStatus.Incomplete && status == Enums.AchievementStatus.ReadyForCompletion)) {
                // This item ReadyForCompletion against another that is Incomplete gives -1, so
                // ready items come before incomplete ones.
                retval = -1;
            } else if (other.status == Enums.AchievementStatus.Incomplete && status == Enums.AchievementStatus.Complete) {
                // An Incomplete item sorts before a Complete one.
                retval = 1;
            } else {
                retval = getOrder() - other.getOrder();
            }
        } else {
            // Two items of different types that are both non-Goal land here and sort by order
            // alone.
            retval = getOrder() - other.getOrder();
        }
        return retval;
    }

    @Override
    public int hashCode() {
        // equals compares only id, so the hash is the id alone and stays stable after setProgress,
        // setStatus or getMetricWithoutPrefix.
        return id;
    }
}
