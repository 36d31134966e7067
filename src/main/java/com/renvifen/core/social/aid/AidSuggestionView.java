/*
 * A selectable list row for a suggested contact. setItem shows the avatar and the contact's name
 * as an enlarged bold title with an empty subtitle. The activated state switches the row between
 * two looks. Activated gives the suggested background, white text and a checked indicator; not
 * activated gives the accepted background, a fixed hex text color and a blank indicator. Child
 * views are found in onFinishInflate, which must run before setItem or setActivated. The nested
 * provider inflates aid_inbox_suggestion_view for every item and leaves reset as a no-op.
 */
package com.renvifen.core.social.aid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.viewutils.ViewUtils;
import com.cydero.viewutils.interfaces.Populatable;
import com.cydero.viewutils.providers.ModelDrivenPopulatableProvider;
import com.renvifen.core.R;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.social.aid.api.dto.SuggestedDto;
import com.renvifen.core.util.AvatarSetter;

public class AidSuggestionView extends LinearLayout implements Populatable<SuggestedDto> {

    private static final String TAG = AidSuggestionView.class.getCanonicalName();

    /**
     * Keeps the item last passed to setItem.
     */
    private SuggestedDto facebookContact;
    private ImageView avatar;
    private TextView textView;
    /**
     * An ImageView, not a Button; setActivated swaps its image between the checked and blank
     * indicators.
     */
    private ImageView button;

    public AidSuggestionView(Context context) {
        super(context);
    }

    public AidSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AidSuggestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatar = (ImageView) findViewById(R.id.avatar);
        textView = (TextView) findViewById(R.id.textView);
        button = (ImageView) findViewById(R.id.button);
    }

    @Override
    public void setItem(SuggestedDto item) {
        facebookContact = item;

        new AvatarSetter(avatar).fromUrl(item.getAvatarUrl()).set();

        String title = item.getName();
        // The subtitle is always empty, so only the name varies between rows.
        String subtitle = "";

        TitleSubtitle titleSubtitle = new TitleSubtitle(title, subtitle);
        // The same 1.4x size and bold spans as the inbox rows keep the two list styles consistent.
        titleSubtitle.applySpan(new RelativeSizeSpan(1.4f), null);
        titleSubtitle.applySpan(new StyleSpan(Typeface.BOLD), null);
        textView.setText(titleSubtitle.getText());
    }

    @Override
    public void setActivated(boolean isActivated) {
        super.setActivated(isActivated);
        // The activated state marks the item as selected
        if (isActivated) {
            ViewUtils.setBackgroundMaintainPadding(this, R.drawable.request_inbox_background_suggested);
            getTextView().setTextColor(Color.WHITE);
            getButton().setImageResource(R.drawable.circle_check_indicator);
        } else {
            ViewUtils.setBackgroundMaintainPadding(this, R.drawable.request_inbox_background_accepted);
            getButton().setImageResource(R.drawable.circle_check_indicator_blank);
            getTextView().setTextColor(Color.parseColor("#005993"));
        }
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getButton() {
        return button;
    }

    /**
     * Uses one fixed layout for every SuggestedDto. reset does nothing, because setActivated fully
     * defines the row's look.
     */
    public static class ViewProvider extends ModelDrivenPopulatableProvider<SuggestedDto, AidSuggestionView> {

        @Override
        public AidSuggestionView reset(AidSuggestionView view) {
            return view;
        }

        @Override
        protected int[] defineLayouts() {
            return new int[]{R.layout.aid_inbox_suggestion_view};
        }

        @Override
        public int getLayout(SuggestedDto item) {
            return R.layout.aid_inbox_suggestion_view;
        }
    }

}
