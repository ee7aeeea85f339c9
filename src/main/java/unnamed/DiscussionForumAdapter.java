/*
 * Drives one RecyclerView in two modes, chosen by the constructor. Without a topic it lists
 * topics. With a topic, the topic's header fills position 0 and its replies follow, so positions
 * are shifted by offset(). Paging starts from binding: when the last row is bound and a flag
 * allows it, the flag is flipped so the request fires once, and the host activity is asked for
 * more. It is cast to DiscussionForumActivity or DiscussionForumDetailsActivity, depending on the
 * mode. Adding or removing a reply changes the topic's reply count and reports it through the
 * listener.
 */
package unnamed;

import android.app.Activity;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.DiscussionForumItem;
import com.application.beans.MobcastComment;
import com.application.ui.activity.DiscussionForumActivity;
import com.application.ui.activity.DiscussionForumDetailsActivity;

import java.util.ArrayList;

/**
 * The forum's rows: the topics of a tab on the forum screen, or a topic followed by its replies
 * on the topic screen. Reaching the last row asks the screen for the next page.
 */
public class DiscussionForumAdapter extends RecyclerView.Adapter<DiscussionForumAdapter.RowHolder> {

    /** Told when the topic's like or reply counts change on the topic screen. */
    public interface OnItemUpdateListener {
        /**
         * position is 0 after a reply is added and the removed items index after a removal.
         */
        void onItemUpdated(DiscussionForumItem item, int position);
    }

    /**
     * Binding casts this to the screen class of the current mode, so it must be that screen.
     */
    private final Activity activity;
    /**
     * Null selects the topic-list mode, and non-null selects the topic screen with a header row.
     */
    private final DiscussionForumItem topic;
    /**
     * Holds DiscussionForumItem entries in list mode and MobcastComment entries in topic mode.
     * Binding casts each entry without checking.
     */
    private ArrayList<Parcelable> items = new ArrayList<>();
    private OnItemUpdateListener listener;
    private boolean showLatest = true;
    /**
     * Set to true when a list-mode load-more request fires, so it fires only once until the screen
     * sets it back to false.
     */
    private boolean loadMoreFinished;
    /**
     * In topic mode, true lets the next bind of the last reply request another page. It is cleared
     * when that request goes out and recomputed in setItems.
     */
    private boolean hasMore;

    /** The topic list of the forum screen. */
    public DiscussionForumAdapter(Activity activity, String title, int type) {
        this.activity = activity;
        this.topic = null;
    }

    /** A topic and its replies. */
    public DiscussionForumAdapter(Activity activity, String moduleId, String title, DiscussionForumItem topic) {
        this.activity = activity;
        this.topic = topic;
    }

    public void setListener(OnItemUpdateListener listener) {
        this.listener = listener;
    }

    public void setShowLatest(boolean showLatest) {
        this.showLatest = showLatest;
    }

    public void setLoadMoreFinished(boolean loadMoreFinished) {
        this.loadMoreFinished = loadMoreFinished;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /** On the topic screen, more pages are asked for while the topic has more replies than shown. */
    public void setItems(ArrayList<? extends Parcelable> items) {
        // The list is copied into a new one. A topic with 25 replies and 10 loaded gives hasMore
        // true. In list mode topic is null, so hasMore becomes false.
        this.items = new ArrayList<>(items);
        hasMore = topic != null && topic.getReplyCount() > this.items.size();
        notifyDataSetChanged();
    }

    public ArrayList<Parcelable> getItems() {
        return items;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** Puts the topic returned from its screen, with its replies, in place of the one shown. */
    public void updateItem(String id, String moduleId, ArrayList replies, DiscussionForumItem item) {
        // Each item is cast to DiscussionForumItem, so this works on the topic list. Only the
        // first item matching both ids is replaced, and nothing changes when none matches.
        for (int i = 0; i < items.size(); i++) {
            DiscussionForumItem shown = (DiscussionForumItem) items.get(i);
            if (shown.getBroadcastID().equals(id) && shown.getModuleID().equals(moduleId)) {
                // With a null item the shown topic is kept and only its replies are replaced.
                DiscussionForumItem updated = item != null ? item : shown;
                if (replies != null) {
                    // replies is a raw list, and each element is cast to MobcastComment as it is
                    // copied in.
                    updated.getReplies().clear();
                    for (Object reply : replies) {
                        updated.getReplies().add((MobcastComment) reply);
                    }
                }
                items.set(i, updated);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /** A reply just posted goes to the top of the replies. */
    public void addComment(MobcastComment comment) {
        // Topic mode only, since topic is dereferenced right after.
        items.add(0, comment);
        topic.setReplyCount(topic.getReplyCount() + 1);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemUpdated(topic, 0);
        }
    }

    /** Removes the reply at the index. */
    public void removeItem(int index) {
        items.remove(index);
        // Math.max keeps the count at zero or above. index is an items index, one less than the
        // row's adapter position because of the header.
        topic.setReplyCount(Math.max(0, topic.getReplyCount() - 1));
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemUpdated(topic, index);
        }
    }

    /**
     * The header row shifts positions in topic mode, so the reply at index 3 sits at position 4.
     */
    private int offset() {
        return topic == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return items.size() + offset();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discussion_forum, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // Rows are recycled, so buttons and click listeners left by an earlier binding are reset
        // before each bind.
        holder.like.setVisibility(View.GONE);
        holder.delete.setVisibility(View.GONE);
        holder.report.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(null);
        if (topic != null && position == 0) {
            holder.title.setText(topic.getTitle());
            holder.subtitle.setText(topic.getEmployeeName() + " · " + topic.getSentDate());
            holder.body.setText(topic.getDescription() + "\n" + topic.getLikeCount() + " likes · " + topic.getReplyCount() + " replies");
            return;
        }
        int index = position - offset();
        if (topic == null) {
            bindTopic(holder, (DiscussionForumItem) items.get(index));
            // With 20 topics, binding index 19 sets loadMoreFinished and passes all loaded topics
            // to the screen. Until the screen sets the flag back to false, later binds of that row
            // ask for nothing.
            if (index == items.size() - 1 && !loadMoreFinished) {
                loadMoreFinished = true;
                ((DiscussionForumActivity) activity).loadMore(castTopics(), false, false);
            }
        } else {
            bindReply(holder, (MobcastComment) items.get(index), index);
            if (index == items.size() - 1 && hasMore) {
                hasMore = false;
                ((DiscussionForumDetailsActivity) activity).goForLoadMoreDatabaseData(castReplies(), false, false);
            }
        }
    }

    private void bindTopic(RowHolder holder, DiscussionForumItem item) {
        holder.title.setText(item.getTitle());
        // With showLatest false the sent date is left out and only the name shows.
        holder.subtitle.setText(showLatest ? item.getEmployeeName() + " · " + item.getSentDate() : item.getEmployeeName());
        holder.body.setText(item.getLikeCount() + " likes · " + item.getReplyCount() + " replies");
        holder.itemView.setOnClickListener(v -> ((DiscussionForumActivity) activity).openDetails(item));
    }

    private void bindReply(RowHolder holder, MobcastComment reply, int index) {
        DiscussionForumDetailsActivity screen = (DiscussionForumDetailsActivity) activity;
        holder.title.setText(reply.getEmployeeName());
        holder.subtitle.setText(reply.getSentDate());
        // An empty file URL shows the reply text alone; otherwise the URL goes on a second line.
        holder.body.setText(reply.getFileUrl().isEmpty() ? reply.getReply() : reply.getReply() + "\n" + reply.getFileUrl());
        holder.like.setVisibility(View.VISIBLE);
        holder.like.setText((reply.getIsLiked() ? "Unlike" : "Like") + " (" + reply.getLikeCount() + ")");
        // The like state and count change locally before the screen is told. The row is then
        // redrawn at index + offset(), because the header row shifts positions.
        holder.like.setOnClickListener(v -> {
            if (reply.getIsLiked()) {
                reply.setIsLiked(false);
                reply.setLikeCount(reply.getLikeCount() - 1);
                screen.revertReplyLike(reply.getEntryID());
            } else {
                reply.setIsLiked(true);
                reply.setLikeCount(reply.getLikeCount() + 1);
                screen.likeReply(reply.getEntryID());
            }
            notifyItemChanged(index + offset());
        });
        // Own replies get a delete action and others' replies a report action. Both pass the items
        // index, not the adapter position, to the screen.
        TextView action = reply.getIsMine() ? holder.delete : holder.report;
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(v -> {
            if (reply.getIsMine()) {
                screen.confirmDeleteReply(reply.getEntryID(), index);
            } else {
                screen.confirmReportReply(reply.getEntryID(), index);
            }
        });
    }

    /**
     * Copies the items into a typed list for the screen's load-more call. It is used in list mode,
     * where every item is a topic.
     */
    private ArrayList<DiscussionForumItem> castTopics() {
        ArrayList<DiscussionForumItem> list = new ArrayList<>();
        for (Parcelable item : items) {
            list.add((DiscussionForumItem) item);
        }
        return list;
    }

    private ArrayList<MobcastComment> castReplies() {
        ArrayList<MobcastComment> list = new ArrayList<>();
        for (Parcelable item : items) {
            list.add((MobcastComment) item);
        }
        return list;
    }

    /**
     * Header, topic and reply rows all use item_discussion_forum and differ only in which of these
     * views are shown and filled.
     */
    public static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final TextView body;
        final TextView like;
        final TextView delete;
        final TextView report;

        RowHolder(View view) {
            super(view);
            title = view.findViewById(R.id.row_title);
            subtitle = view.findViewById(R.id.row_subtitle);
            body = view.findViewById(R.id.row_body);
            like = view.findViewById(R.id.row_like);
            delete = view.findViewById(R.id.row_delete);
            report = view.findViewById(R.id.row_report);
        }
    }
}
