/*
 * Shows decline reasons as selectable rows, each with an optional remark box. onBindViewHolder
 * draws each SimpleItem's text, its selection mark, and a remark box when the item is both
 * selected and a free-text reason. The holder sends taps to the outside listener by adapter
 * position. It writes every edit of the remark back into that item, so the items list holds both
 * the selection state and the typed remarks.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.LanguagesKeySet;
import com.application.beans.SimpleItem;

import java.util.ArrayList;

/**
 * The rows of the decline-reason list: a radio mark and the reason; the row marked as a free-text
 * reason also shows a box for the remark.
 */
public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonViewHolder> {

    private final Context context;
    private final ArrayList<SimpleItem> items;
    /**
     * Read at click time, so a listener set after rows exist still receives clicks; with none set,
     * taps do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ReasonAdapter(Context context, ArrayList<SimpleItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReasonViewHolder(LayoutInflater.from(context).inflate(R.layout.item_reason, parent, false));
    }

    @Override
    public void onBindViewHolder(final ReasonViewHolder holder, int position) {
        SimpleItem item = items.get(position);
        holder.reasonText.setText(item.getmString());
        holder.radioButton.setChecked(item.isSelected());
        holder.remarkText.setHint(LanguagesKeySet.getInstance().getApp_event_please_enter_reason("Please enter reason!"));
        // The remark box shows only for a selected free-text row; every other row hides it.
        holder.remarkText.setVisibility(item.isSelected() && item.isReason() ? View.VISIBLE : View.GONE);
        // Setting only changed text keeps the box from being reset while the user types; setText
        // also fires the watcher, which writes the same remark back to the item.
        if (!holder.remarkText.getText().toString().equals(item.getmRemark())) {
            holder.remarkText.setText(item.getmRemark());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Not static, because its listeners reach the adapter's items and onItemClickListener.
     */
    public class ReasonViewHolder extends RecyclerView.ViewHolder {

        public RadioButton radioButton;
        public TextView reasonText;
        public EditText remarkText;

        public ReasonViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.reasonRadio);
            reasonText = itemView.findViewById(R.id.reasonText);
            remarkText = itemView.findViewById(R.id.reasonRemark);

            // One listener on both the row and the radio button, so either tap reports the row;
            // changing selection is left to the listener, which must update the items and notify
            // the adapter for the marks to be redrawn.
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so a moved row reports where it is now;
                    // NO_POSITION, while a row is being removed or right after a data change,
                    // drops the tap.
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            };
            itemView.setOnClickListener(click);
            radioButton.setOnClickListener(click);

            remarkText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // Each edit is stored on the item, so the remark survives the row being
                        // recycled and rebound.
                        items.get(getAdapterPosition()).setmRemark(s.toString());
                    }
                }
            });
        }
    }
}
