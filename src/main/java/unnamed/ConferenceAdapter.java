/*
 * Binds Event objects to rows of item_conference in a RecyclerView and forwards taps and long
 * presses to listeners set by the screen. setItems replaces the whole list and refreshes every
 * row. Each click looks up the row's current adapter position at the moment of the tap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Event;

import java.util.ArrayList;

/**
 * The rows of the conference list: title (bold while unread), sender line, start, and the like,
 * view and going counts.
 */
public class ConferenceAdapter extends RecyclerView.Adapter<ConferenceAdapter.ConferenceViewHolder> {

    private static final String TAG = ConferenceAdapter.class.getSimpleName();
    private final Context context;
    /**
     * Never null: setItems turns a null list into an empty one, so getItemCount and
     * onBindViewHolder can use it directly.
     */
    private ArrayList<Event> items = new ArrayList<Event>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public ConferenceAdapter(Context context) {
        this.context = context;
    }

    /** Shows a copy of the given list; the reason is only logged. */
    public void setItems(ArrayList<Event> events, String reason) {
        AppLogger.log(TAG, "setItems " + (events == null ? 0 : events.size()) + " : " + reason);
        // Copies the list, so later changes to the caller's list show only after the next setItems
        // call.
        items = events == null ? new ArrayList<Event>() : new ArrayList<Event>(events);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public ConferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConferenceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_conference, parent, false));
    }

    @Override
    public void onBindViewHolder(ConferenceViewHolder holder, int position) {
        // The position stays within 0 to items.size() - 1, since getItemCount reports
        // items.size().
        Event event = items.get(position);
        holder.titleText.setText(event.getTitle());
        // Both typefaces are set explicitly because holders are reused; setting only bold would
        // leave a read row bold after recycling.
        holder.titleText.setTypeface(null, event.getIsRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.byText.setText(event.getBy());
        holder.dateText.setText(event.getStartDate() + "  " + event.getStartTime());
        holder.likeText.setText(event.getLikeCount());
        holder.viewText.setText(event.getViewCount());
        holder.goingText.setText(event.getTotalGoing());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Not static, so its click handlers can reach the adapter's listener fields, which are read at
     * click time; listeners set after binding still take effect.
     */
    public class ConferenceViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText, byText, dateText, likeText, viewText, goingText;

        public ConferenceViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.conferenceTitle);
            byText = itemView.findViewById(R.id.conferenceBy);
            dateText = itemView.findViewById(R.id.conferenceDate);
            likeText = itemView.findViewById(R.id.conferenceLikes);
            viewText = itemView.findViewById(R.id.conferenceViews);
            goingText = itemView.findViewById(R.id.conferenceGoing);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is returned while the row is being removed, or after the data
                    // changed before a new layout has run; such taps are dropped.
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemLongClickListener.onItemLongClick(v, getAdapterPosition());
                    }
                    // Returning true consumes the long press, so no normal click follows it, even
                    // when no long-click listener is set.
                    return true;
                }
            });
        }
    }
}
