/*
 * Options list of a custom note (查看 / 编辑 / 删除): hands the picked row to the fragment.
 */
package unnamed;

import android.content.DialogInterface;

import com.example.myapplication.CalculatorFragment;

public final class CustomGuideOptionListener implements DialogInterface.OnClickListener {
    public final CalculatorFragment fragment;
    public final int index;
    public final TextPair guide;

    public CustomGuideOptionListener(CalculatorFragment fragment, int index, TextPair guide) {
        this.fragment = fragment;
        this.index = index;
        this.guide = guide;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CalculatorFragment.onGuideOptionSelect(fragment, index, guide, dialog, which);
    }
}
