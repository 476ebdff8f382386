/*
 * Turns a list of media file paths into pager pages, picking an image or a video layout for each
 * path. getItemViewType classifies a path, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder gives the path as a URI to that page's view. Videos are only loaded here;
 * starting them is left to the caller.
 */
package br.com.mivivex.player.domain;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mivivex.player.R;

import java.util.List;

public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Kept by reference, not copied, so a caller that changes this list must call
     * notifyDataSetChanged for the pages to follow.
     */
    private final List<String> mediaPaths;

    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_VIDEO = 1;

    public Adapter(Context context, List<String> mediaPaths) {
        this.context = context;
        this.mediaPaths = mediaPaths;
    }

    @Override
    public int getItemViewType(int position) {
        String mediaPath = mediaPaths.get(position);
        // Verifica se a mídia é uma imagem ou um vídeo com base em seu caminho
        if (mediaPath.endsWith(".mp4")) {
            return TYPE_VIDEO;
        } else {
            return TYPE_IMAGE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_IMAGE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
            return new ImageViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
            return new VideoViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String mediaPath = mediaPaths.get(position);
        // A holder keeps the view type it was created with, so the cast below matches the holder
        // class built in onCreateViewHolder.
        if (holder.getItemViewType() == TYPE_IMAGE) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            imageHolder.imageView.setImageURI(Uri.parse(mediaPath));
        } else {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            videoHolder.videoView.setVideoURI(Uri.parse(mediaPath));
        }
    }

    @Override
    public int getItemCount() {
        return mediaPaths.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            // The inflated layout must contain this id, or the field stays null and binding fails.
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        VideoView videoView;

        VideoViewHolder(View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.videoView);
        }
    }
}
