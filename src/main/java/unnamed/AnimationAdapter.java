package unnamed;

import android.animation.ObjectAnimator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows another adapter's rows and fades each row in the first time it comes on screen.
 */
public class AnimationAdapter extends AdapterWrapper {

    private int lastAnimatedPosition = -1;

    public AnimationAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f).setDuration(300).start();
        }
    }
}
