/*
 * Each bind moves the shared cursor to the row and reads it into a GrievanceChat. It then fills a
 * ChatHolder: the admin id picks the side and colour, kind() turns the content type into an index
 * of KINDS, and a tap on a file row goes through open() to the listener. The listener is read at
 * tap time, so it can be set after the list shows, and a null one makes taps do nothing. The
 * cursor is only read here, never closed.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.GrievanceChat;

/**
 * The messages of one grievance, oldest first, from GrievanceChatTable rows: the employee's on
 * the right, the admin's on the left, each with its time. A file message shows its kind and name,
 * and a tap on it goes to the listener's method for that kind.
 */
public class GrievanceChatAdapter extends RecyclerView.Adapter<GrievanceChatAdapter.ChatHolder> {

    public interface OnItemClickListener {
        void onAudioClick(GrievanceChat grievanceChat, int position);

        void onImageClick(GrievanceChat grievanceChat, int position);

        void onPdfClick(GrievanceChat grievanceChat, int position);

        void onDocClick(GrievanceChat grievanceChat, int position);

        void onPptClick(GrievanceChat grievanceChat, int position);

        void onVideoClick(GrievanceChat grievanceChat, int position);

        void onXlsClick(GrievanceChat grievanceChat, int position);
    }

    /** Labels of the server's TypeID 0..7. */
    private static final String[] KINDS = {"", "Image", "Video", "Audio", "PDF", "Document", "Excel", "PowerPoint"};

    private final Activity activity;
    private final Cursor cursor;
    private OnItemClickListener listener;

    public GrievanceChatAdapter(Activity activity, Cursor cursor) {
        this.activity = activity;
        this.cursor = cursor;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatHolder(LayoutInflater.from(activity).inflate(R.layout.item_grievance_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(ChatHolder holder, int position) {
        cursor.moveToPosition(position);
        GrievanceChat chat = GrievanceChat.fromCursor(cursor);
        // A row counts as the admin's only when its admin id is set and is not "0"; an empty id or
        // "0" counts as the employee's and goes to the END side.
        boolean fromAdmin = !TextUtils.isEmpty(chat.getAdminId()) && !chat.getAdminId().equals("0");
        holder.bubble.setGravity(fromAdmin ? Gravity.START : Gravity.END);
        holder.message.setBackgroundResource(fromAdmin ? R.color.chat_bubble_admin : R.color.chat_bubble_employee);
        int type = kind(chat.getContentType());
        // Type 0 is plain text; its click listener is cleared because a recycled holder may still
        // carry one from a file row.
        if (type == 0) {
            holder.message.setText(chat.getContent());
            holder.message.setOnClickListener(null);
        } else {
            holder.message.setText(KINDS[type] + ": " + AppUtils2.getFileNameFromPath(chat.getContent()));
            // The position is read when the row is tapped, not when it is bound, so it matches the
            // row's place at that moment.
            holder.message.setOnClickListener(v -> open(type, chat, holder.getAdapterPosition()));
        }
        // A missing or non-numeric timestamp makes parseLong throw; the time is then blanked so a
        // recycled row's old time does not stay.
        try {
            holder.time.setText(AppUtils2.formatRelativeTimestamp(Long.parseLong(chat.getTimestamp())));
        } catch (Exception e) {
            holder.time.setText("");
        }
    }

    /**
     * Maps the TypeID text to an index of KINDS: "3" gives 3 (Audio), while "9", "-1", null or
     * "abc" all give 0. Such rows show as plain text, and KINDS is never indexed out of range.
     */
    private static int kind(String typeId) {
        try {
            int type = Integer.parseInt(typeId);
            return type >= 0 && type < KINDS.length ? type : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private void open(int type, GrievanceChat chat, int position) {
        if (listener == null) {
            return;
        }
        // Codes follow the order of KINDS, from 1 Image to 7 PowerPoint; 0 never reaches here
        // because text rows get no click listener.
        switch (type) {
            case 1:
                listener.onImageClick(chat, position);
                break;
            case 2:
                listener.onVideoClick(chat, position);
                break;
            case 3:
                listener.onAudioClick(chat, position);
                break;
            case 4:
                listener.onPdfClick(chat, position);
                break;
            case 5:
                listener.onDocClick(chat, position);
                break;
            case 6:
                listener.onXlsClick(chat, position);
                break;
            case 7:
                listener.onPptClick(chat, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    static class ChatHolder extends RecyclerView.ViewHolder {
        final LinearLayout bubble;
        final TextView message;
        final TextView time;

        ChatHolder(View itemView) {
            super(itemView);
            // The layout's root is cast to LinearLayout, so item_grievance_chat must have one at
            // its root; its gravity moves the message and the time to either side.
            bubble = (LinearLayout) itemView;
            message = itemView.findViewById(R.id.chat_message);
            time = itemView.findViewById(R.id.chat_time);
        }
    }
}
