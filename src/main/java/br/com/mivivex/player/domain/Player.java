/*
 * Runs an endless slideshow of the files in the current media folder inside a ViewPager2 built
 * during construction. One Handler and one Runnable drive the cycle. Each page selection does one
 * of four things: it applies a pending folder update, waits a second for media, starts a video and
 * advances when it ends, or advances after ten seconds for an image. The Runnable moves to the
 * next page and wraps to the first. The shared midias list is what the adapter shows. onResume
 * must run, with storage permission granted, before anything plays, and onDestroy cancels the
 * queued step.
 */
package br.com.mivivex.player.domain;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import br.com.mivivex.player.app.SettingsPort;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Player extends RelativeLayout {

    /**
     * Time an image stays on screen, in milliseconds (10 s).
     */
    private static final int SLIDE_INTERVAL = 10 * 1000;
    private ViewPager2 viewPager;
    private Handler handler;
    private Runnable runnable;
    private Adapter adapter;
    private List<String> midias = new ArrayList<>();
    private static final int REQUEST_CODE = 1000;
    /**
     * Field initializers run after the superclass constructor, so every constructor builds and
     * attaches the pager through setupView before its own body.
     */
    private SettingsPort settingsPort = setupView();
    private ViewPager2.OnPageChangeCallback onPageChangeCallback;

    public Player(Context context) {
        super(context);
    }

    public Player(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Player(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Player(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SettingsPort setupView() {
        viewPager = new ViewPager2(getContext());
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(params);
        addView(viewPager);
        // The application object must implement SettingsPort, or this cast throws
        // ClassCastException while the view is constructed.
        settingsPort = ((SettingsPort) getContext().getApplicationContext());
        return settingsPort;
    }

    /**
     * Rebuilds the handler, page callback, runnable and adapter. The old runnable and callback are
     * removed first, so a repeated onResume does not leave two cycles running.
     */
    private void init() {
        if(handler != null) {
            handler.removeCallbacks(runnable);
        }
        handler = new Handler();

        if (onPageChangeCallback != null) viewPager.unregisterOnPageChangeCallback(onPageChangeCallback);
        onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {

                // A pending update takes priority: existePendencias has already swapped the
                // folders and reloaded the list, so the cycle restarts at once.
                if(existePendencias()) {
                    handler.post(runnable);
                    return;
                }
                // With no media yet, this retries every second; the runnable reloads the folder
                // whenever the list is empty.
                if(midias.isEmpty()) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 1000);
                    return;
                }
                String currentMedia = Player.this.midias.get(position);
                // Videos wait for this position's view holder on a background thread, polling
                // every 300 ms, since the holder may not exist yet when the selection fires.
                if (currentMedia.endsWith(".mp4")) {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            VideoView videoView = null;
                            while (videoView == null) {
                                // the page of this position, not another video page the pager keeps bound
                                RecyclerView.ViewHolder holder = ((RecyclerView) viewPager.getChildAt(0)).findViewHolderForAdapterPosition(position);
                                videoView = holder instanceof Adapter.VideoViewHolder ? ((Adapter.VideoViewHolder) holder).videoView : null;
                                try {
                                    sleep(300);
                                } catch (InterruptedException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                            // the view is played from the UI thread
                            final VideoView video = videoView;
                            handler.post(() -> {
                                // The next slide is scheduled only when the video ends, so a video
                                // plays for its full length instead of SLIDE_INTERVAL.
                                video.setOnCompletionListener(mp -> {
                                    handler.removeCallbacks(runnable);
                                    handler.post(runnable);
                                });
                                video.start();
                            });
                        }
                    }.start();

                } else {
                    // Removing first keeps a single queued advance even when pages are selected in
                    // quick succession.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, SLIDE_INTERVAL);
                }
            }
        };

        // Advances one page. With 3 items on page 2, next is 3, which wraps to 0. With an empty
        // list that reloads as still empty, next wraps to 0 and the callback is called directly,
        // which queues the next retry a second later.
        runnable = () -> {
            if(midias.isEmpty()) {
                midias.addAll(getMidias());
                adapter.notifyDataSetChanged();
            }
            int currentPosition = viewPager.getCurrentItem();
            int nextPosition = currentPosition + 1;
            if (nextPosition >= midias.size()) {
                nextPosition = 0;
            }
            // With one item or none there is no other page to move to, so the callback is invoked
            // by hand to keep the cycle going.
            if(nextPosition == 0 && midias.size() <= 1){
                onPageChangeCallback.onPageSelected(nextPosition);
            } else {
                viewPager.setCurrentItem(nextPosition, true);
            }
        };

        viewPager.registerOnPageChangeCallback(onPageChangeCallback);
        // The adapter holds this same list object, so the later clear and addAll calls, followed
        // by notifyDataSetChanged, change what the pager shows.
        adapter = new Adapter(getContext().getApplicationContext(), this.midias);
        // Applies any pending update before the adapter is attached, so the first pages come from
        // the new folder.
        existePendencias();
        viewPager.setAdapter(adapter);
        if(midias.isEmpty()){
            onPageChangeCallback.onPageSelected(0);
        }
    }

    private boolean existePendencias() {
        if(atualizacaoPendente()){
            atualizar();
            return true;
        }
        return false;
    }

    /**
     * A pending update is signalled only by the pending folder existing; with no SettingsPort
     * there is never one.
     */
    private boolean atualizacaoPendente(){
        if(settingsPort == null) return false;
        return settingsPort.midiasPendentesDir().exists();
    }

    /**
     * Backs up the current folder, replaces it with the pending one, then deletes the pending
     * folder so atualizacaoPendente turns false. The list is then reloaded from the new current
     * folder.
     */
    private void atualizar(){

        try {
            Utils.copy(settingsPort.midiasDir(), settingsPort.midiasOldDir());
        } catch (IOException e) {
            rollback();
        }

        try {
            Utils.copy(settingsPort.midiasPendentesDir(), settingsPort.midiasDir());
        } catch (IOException e) {
            // the half-written current folder goes, so rollback restores the backup
            Utils.delete(settingsPort.midiasDir());
            rollback();
        }

        Utils.delete(settingsPort.midiasPendentesDir());
        midias.clear();
        midias.addAll(getMidias());
        adapter.notifyDataSetChanged();
    }

    /**
     * Restores the backup only when the current folder is missing and the backup exists; otherwise
     * it leaves the disk as it is. A failed restore surfaces as a RuntimeException.
     */
    private void rollback() {
        File midiasDir = settingsPort.midiasDir();
        File midiasOldDir = settingsPort.midiasOldDir();

        if(midiasDir == null || midiasOldDir == null){
            return;
        }
        if(midiasDir.exists()){
            return;
        }
        if(!midiasOldDir.exists()){
            return;
        }
        try {
            Utils.copy(midiasOldDir, midiasDir);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Collects the absolute paths of the current folder's entries. listFiles returns null for a
     * missing or unreadable folder, which gives an empty list here.
     */
    private List<String> getMidias() {
        File midiasDir = settingsPort.midiasDir();
        List<String> midias = new ArrayList<>();
        File[] files = midiasDir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        for (File f: files) {
            midias.add(f.getAbsolutePath());
        }
        return midias;
    }

    /**
     * init runs only when permission is already granted; after a first request, the slideshow
     * starts on a later onResume.
     */
    public void onResume(Activity activity) {
        // Verifica se a permissão WRITE_EXTERNAL_STORAGE foi concedida
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Solicita a permissão
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        } else {
            // Se a permissão já foi concedida, prossiga com a configuração
            init();
        }
    }

    /**
     * Only removes the queued runnable from the handler.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
