/*
 * A list-row view for aid inbox entries. The provider picked for the item's DTO type styles the
 * row in reset and records that style in mode. setItem then fills the avatar and a
 * name-plus-subtitle text whose subtitle depends on that mode. Child views are looked up once in
 * onFinishInflate, so reset and setItem rely on inflation having finished. Because reset restyles
 * only when the mode changes, a recycled row keeps its styling across items of the same kind.
 */
package com.renvifen.core.social.aid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.viewutils.ViewUtils;
import com.cydero.viewutils.interfaces.Populatable;
import com.cydero.viewutils.providers.ModelDrivenPopulatableProvider;
import com.renvifen.core.R;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.social.aid.api.dto.AcceptedDto;
import com.renvifen.core.social.aid.api.dto.InboxRequestDto;
import com.renvifen.core.social.aid.api.dto.RequestedDto;
import com.renvifen.core.social.aid.api.dto.SuggestedDto;
import com.renvifen.core.util.AvatarSetter;
import com.renvifen.core.util.config.Settings;

public class AidInboxView extends LinearLayout implements Populatable<InboxRequestDto> {

    private static final String TAG = AidInboxView.class.getCanonicalName();

    /**
     * Holds the item last passed to setItem; its name becomes the row's title.
     */
    private InboxRequestDto facebookContact;
    private ImageView avatar;
    private TextView textView;
    private Button button;
    /**
     * Null until a provider's reset sets it. While it is null, setItem shows the needs-aid
     * subtitle, and both restyling providers treat the row as changed.
     */
    private Mode mode;

    public AidInboxView(Context context) {
        super(context);
    }

    public AidInboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AidInboxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are resolved only after inflation; before that the getters return null and
        // setItem would throw on textView.setText.
        avatar = (ImageView) findViewById(R.id.avatar);
        textView = (TextView) findViewById(R.id.textView);
        button = (Button) findViewById(R.id.button);
    }

    @Override
    public void setItem(InboxRequestDto item) {
        facebookContact = item;

        new AvatarSetter(avatar).fromUrl(item.getAvatarUrl()).set();

        String title = facebookContact.getName();
        // Only ACCEPTED gives the sent-you-aid text. REQUESTED and a still-null mode both give the
        // needs-aid text, so suggested and requested rows read alike.
        String subtitle = mode == Mode.ACCEPTED
                ? Settings.getMutableString(R.string.sent_you_aid)
                : Settings.getMutableString(R.string.needs_aid);

        TitleSubtitle titleSubtitle = new TitleSubtitle(title, subtitle);
        // The 1.4x size span and the bold span are applied through TitleSubtitle before the
        // combined text is set on the single TextView.
        titleSubtitle.applySpan(new RelativeSizeSpan(1.4f), null);
        titleSubtitle.applySpan(new StyleSpan(Typeface.BOLD), null);
        textView.setText(titleSubtitle.getText());
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public TextView getTextView() {
        return textView;
    }

    public Button getButton() {
        return button;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Records which styling reset last applied, so repeated resets on a recycled view can skip the
     * drawable and text updates.
     */
    private static enum Mode {ACCEPTED, REQUESTED}

    /**
     * Base provider that maps every item to the single request_inbox_item_view layout, which is
     * also the only one declared in defineLayouts. Its reset leaves the view as it is; the
     * subclasses override reset to apply per-type styling.
     */
    public static class ViewProvider<T extends InboxRequestDto> extends ModelDrivenPopulatableProvider<T, AidInboxView> {

        @Override
        public AidInboxView reset(AidInboxView view) {
            return view;
        }

        @Override
        protected int[] defineLayouts() {
            return new int[]{R.layout.request_inbox_item_view};
        }

        @Override
        public int getLayout(T item) {
            return R.layout.request_inbox_item_view;
        }
    }

    /**
     * Shared reset for suggested and requested items. Both get the suggested background, the
     * suggested button drawable and label, white text, and mode REQUESTED, so setItem shows the
     * needs-aid subtitle for either type.
     */
    private static class BaseSuggestedViewProvider<T extends InboxRequestDto> extends ViewProvider<T> {
        @Override
        public AidInboxView reset(AidInboxView view) {
            // Skips restyling when a recycled view already carries this style. A view last styled
            // as accepted, or never styled, is fully restyled.
            if (view.getMode() != Mode.REQUESTED) {
                ViewUtils.setBackgroundMaintainPadding(view, R.drawable.request_inbox_background_suggested);
                ViewUtils.setBackgroundMaintainPadding(view.getButton(), R.drawable.button_request_inbox_suggested_states);
                view.getButton().setText(R.string.button_request_inbox_suggested);
                view.getTextView().setTextColor(Color.WHITE);
                view.setMode(Mode.REQUESTED);
            }
            return view;
        }
    }

    /**
     * Binds the suggested styling to SuggestedDto items.
     */
    public static class SuggestedViewProvider extends BaseSuggestedViewProvider<SuggestedDto> {
    }

    /**
     * Binds the same suggested styling to RequestedDto items.
     */
    public static class RequestedViewProvider extends BaseSuggestedViewProvider<RequestedDto> {
    }

    /**
     * Styles accepted items with the accepted background, button drawable and label, a fixed hex
     * text color, and mode ACCEPTED, so setItem shows the sent-you-aid subtitle.
     */
    public static class AcceptedViewProvider extends ViewProvider<AcceptedDto> {
        @Override
        public AidInboxView reset(AidInboxView view) {
            if (view.getMode() != Mode.ACCEPTED) {
                ViewUtils.setBackgroundMaintainPadding(view, R.drawable.request_inbox_background_accepted);
                ViewUtils.setBackgroundMaintainPadding(view.getButton(), R.drawable.button_request_inbox_accepted_states);
                view.getButton().setText(R.string.button_request_inbox_accepted);
                view.getTextView().setTextColor(Color.parseColor("#005993"));
                view.setMode(Mode.ACCEPTED);
            }
            return view;
        }

    }
}
