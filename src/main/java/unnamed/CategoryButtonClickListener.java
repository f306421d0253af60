package unnamed;

import android.view.View;
import android.widget.Button;

import com.example.myapplication.TodoFragment;

public final class CategoryButtonClickListener implements View.OnClickListener {

    /**
     * Indexes 0 to 3 choose one of four fixed category labels. Any other value, negatives
     * included, chooses the fifth label.
     */
    public final int index;
    public final TodoFragment fragment;
    public final Button categoryButton1;
    public final Button categoryButton2;
    public final Button categoryButton3;
    public final Button categoryButton4;
    public final Button categoryButton5;

    /**
     * The five buttons are kept only to be passed back to updateCategoryButtons on each click, in
     * this same order; the listener never changes them itself.
     */
    public CategoryButtonClickListener(TodoFragment fragment, Button categoryButton1, Button categoryButton2, Button categoryButton3, Button categoryButton4, Button categoryButton5, int index) {
        this.index = index;
        this.fragment = fragment;
        this.categoryButton1 = categoryButton1;
        this.categoryButton2 = categoryButton2;
        this.categoryButton3 = categoryButton3;
        this.categoryButton4 = categoryButton4;
        this.categoryButton5 = categoryButton5;
    }

    @Override
    public final void onClick(View view) {
                // The branches differ only in the label. Index 2 sets "学习", while 5 or -1 both
                // reach the default and set "其他".
                switch (index) {
                    // The category field is set before updateCategoryButtons is called, so that
                    // call sees the new value.
                    case 0:fragment.category = "工作";fragment.updateCategoryButtons(categoryButton1, categoryButton2, categoryButton3, categoryButton4, categoryButton5);
                        break;
                    case 1:fragment.category = "生活";fragment.updateCategoryButtons(categoryButton1, categoryButton2, categoryButton3, categoryButton4, categoryButton5);
                        break;
                    case 2:fragment.category = "学习";fragment.updateCategoryButtons(categoryButton1, categoryButton2, categoryButton3, categoryButton4, categoryButton5);
                        break;
                    case 3:fragment.category = "医学";fragment.updateCategoryButtons(categoryButton1, categoryButton2, categoryButton3, categoryButton4, categoryButton5);
                        break;
                    default:fragment.category = "其他";fragment.updateCategoryButtons(categoryButton1, categoryButton2, categoryButton3, categoryButton4, categoryButton5);
                }
    }
}
