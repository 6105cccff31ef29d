// Stand-in for androidx.cardview.widget.CardView (AndroidX is not served here): a FrameLayout on a
// rounded, raised card whose colour setCardBackgroundColor changes (android:background sets it).
package androidx.cardview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    private final GradientDrawable card = new GradientDrawable();

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        Drawable given = getBackground();
        card.setColor(given instanceof ColorDrawable ? ((ColorDrawable) given).getColor() : Color.WHITE);
        card.setCornerRadius(4 * density);
        setBackground(card);
        if (getElevation() == 0) {
            setElevation(2 * density);
        }
    }

    public void setCardBackgroundColor(int color) {
        card.setColor(color);
    }
}
