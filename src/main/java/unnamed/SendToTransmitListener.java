/*
 * "发送到透传" of a custom note's detail dialog: sends the note's text.
 */
package unnamed;

import android.content.DialogInterface;

import com.example.myapplication.CalculatorFragment;

/**
 * Holds the fragment and the note until the button is pressed, then passes both to
 * CalculatorFragment.onSendGuideClick with the dialog and the button index.
 */
public final class SendToTransmitListener implements DialogInterface.OnClickListener {
    public final CalculatorFragment fragment;
    public final TextPair guide;

    public SendToTransmitListener(CalculatorFragment fragment, TextPair guide) {
        this.fragment = fragment;
        this.guide = guide;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CalculatorFragment.onSendGuideClick(fragment, guide, dialog, which);
    }
}
