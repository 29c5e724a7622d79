/*
 * Renders stream posts from a JSON array for a list. Each row shows author, date and text, one
 * button per entry in "actions" that runs a PostActionHandler, an options button that opens
 * PostOptionsDialogFragment, and a comments button that opens ComentariosDialogFragment with the
 * post id. An item holding an "empty_timeline" key becomes the empty-stream placeholder row
 * instead. The StreamListFragment reference is handed to the options dialog so it can act on the
 * list.
 */
package edu.garsatec.faeconnect.stream;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import edu.garsatec.faeconnect.MainActivity;
import edu.garsatec.faeconnect.R;
import edu.garsatec.faeconnect.json.JsonAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts of the stream: author, date and text, a button per action, and the options and comments
 * buttons. A {"empty_timeline": true} item shows the empty-stream placeholder.
 */
public class StreamPostAdapter extends JsonAdapter {

    private StreamListFragment streamListFragment;
    private FragmentActivity fragmentActivity;

    /**
     * The columns flag is not stored.
     */
    public StreamPostAdapter(StreamListFragment streamListFragment, FragmentActivity activity, JSONArray data,
            boolean columns) {
        super(activity, data);
        this.streamListFragment = streamListFragment;
        this.fragmentActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The post is final because the click listeners below read it after getView has returned.
        final JSONObject post = getItem(position);
        // Only the key's presence is checked, so even {"empty_timeline": false} shows the
        // placeholder.
        if (post.has("empty_timeline")) {
            return mInflater.inflate(R.layout.empty_timeline, parent, false);
        }

        // A fresh row is inflated on every call and convertView is ignored, so the action buttons
        // added below never pile up on a reused row.
        View view = mInflater.inflate(R.layout.stream_post, parent, false);
        ((TextView) view.findViewById(R.id.post_autor)).setText(getValueFromJson(post, "autor"));
        ((TextView) view.findViewById(R.id.post_data)).setText(getValueFromJson(post, "data"));
        ((TextView) view.findViewById(R.id.post_texto)).setText(getValueFromJson(post, "texto"));

        LinearLayout acoes = (LinearLayout) view.findViewById(R.id.post_acoes);
        JSONArray actions = post.optJSONArray("actions");
        // A post without "actions" gets no buttons; a missing label gives a button with empty
        // text.
        for (int i = 0; actions != null && i < actions.length(); i++) {
            JSONObject action = actions.optJSONObject(i);
            Button button = new Button(activity);
            button.setText(getValueFromJson(action, "label"));
            // The activity must be MainActivity, since the handler is given it cast to that type.
            button.setOnClickListener(new PostActionHandler(action, activity, (MainActivity) activity));
            acoes.addView(button);
        }

        View opcoes = view.findViewById(R.id.post_opcoes);
        JSONArray options = post.optJSONArray("options");
        // The options button appears only when "options" is a non-empty array; otherwise it is
        // removed from the layout.
        if (options != null && options.length() > 0) {
            opcoes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostOptionsDialogFragment dialog = new PostOptionsDialogFragment();
                    dialog.setPost(post);
                    dialog.setStreamListFragment(streamListFragment);
                    dialog.show(fragmentActivity.getSupportFragmentManager(), "PostOptionsDialogFragment");
                }
            });
        } else {
            opcoes.setVisibility(View.GONE);
        }

        view.findViewById(R.id.post_comentarios).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComentariosDialogFragment dialog = new ComentariosDialogFragment();
                Bundle bundle = new Bundle();
                // The dialog receives the post id as a string, or null when the post has no "id".
                bundle.putString("postId", getValueFromJson(post, "id"));
                dialog.setArguments(bundle);
                dialog.show(fragmentActivity.getSupportFragmentManager(), "ComentariosDialogFragment");
            }
        });
        return view;
    }
}
