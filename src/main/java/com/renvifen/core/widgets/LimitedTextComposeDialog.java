/*
 * The caller creates the dialog, sets the listener, body, limit, image and button label through
 * setters, then shows it. onCreateDialog builds the content in code from those fields: an optional
 * image, an edit box prefilled with the body and capped by the limit, and, only when there is an
 * image, a checked box for adding the link. Accept passes the edited text to the listener, while
 * the Cancel button and a back press or outside touch all report onCancel. Because the fragment is
 * retained, values set after construction survive a configuration change and the dialog is rebuilt
 * from them.
 */
package com.renvifen.core.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvifen.core.R;

/**
 * Lets the player edit a message before it goes out (an SMS invite, a photo's caption), with an
 * optional picture and a choice to add the game's link. A limit of 0 means any length.
 */
public class LimitedTextComposeDialog extends RetainedDialogFragment {
    public interface LimitedTextComposeDialogListener {
        void onAccept(LimitedTextComposeDialog dialog, String body);

        void onCancel(LimitedTextComposeDialog dialog);
    }

    /**
     * Must be set before the dialog is shown, since both buttons and onCancel call it without a
     * null check.
     */
    private LimitedTextComposeDialogListener listener;
    /**
     * Zero or below means no length filter is added.
     */
    private int characterLimit;
    private String prompt;
    private String body;
    /**
     * Shown as a plural message only when above zero.
     */
    private int numberOfRecipients;
    private Bitmap image;
    private String buttonText;
    /**
     * A new box, checked again, is made on each onCreateDialog, so a configuration change resets
     * the choice.
     */
    private CheckBox sendLinkSwitch;

    public static LimitedTextComposeDialog newInstance(Activity activity) {
        return new LimitedTextComposeDialog();
    }

    public void setListener(LimitedTextComposeDialogListener listener) {
        this.listener = listener;
    }

    public void setCharacterLimit(int characterLimit) {
        this.characterLimit = characterLimit;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setNumberOfRecipients(int numberOfRecipients) {
        this.numberOfRecipients = numberOfRecipients;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public boolean isSendLinkSwitchChecked() {
        // With no image no box exists and this returns false. With an image it reports the box,
        // which starts checked.
        return sendLinkSwitch != null && sendLinkSwitch.isChecked();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        if (image != null) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageBitmap(image);
            imageView.setAdjustViewBounds(true);
            content.addView(imageView);
        }
        final EditText bodyText = new EditText(activity);
        bodyText.setText(body);
        // The filter is set after the body text, so it limits what is typed or pasted but does not
        // cut a longer prefilled body. For example, a limit of 160 stops typing at 160 characters.
        if (characterLimit > 0) {
            bodyText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(characterLimit)});
        }
        content.addView(bodyText);
        if (image != null) {
            sendLinkSwitch = new CheckBox(activity);
            sendLinkSwitch.setText(R.string.compose_send_link);
            sendLinkSwitch.setChecked(true);
            content.addView(sendLinkSwitch);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(content)
                .setPositiveButton(buttonText != null ? buttonText : getString(R.string.compose_send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read at click time, so the listener gets the player's edits
                        // rather than the original body.
                        listener.onAccept(LimitedTextComposeDialog.this, bodyText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(LimitedTextComposeDialog.this);
                    }
                });
        if (prompt != null) {
            builder.setTitle(prompt);
        }
        // For example, 3 recipients picks the plural form for a count of 3 and also passes 3 as
        // the format argument.
        if (numberOfRecipients > 0) {
            builder.setMessage(getResources().getQuantityString(R.plurals.buddy, numberOfRecipients, numberOfRecipients));
        }
        return builder.create();
    }

    /**
     * A back press or outside touch ends here instead of at the negative button, so the listener
     * hears onCancel either way.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onCancel(this);
    }
}
