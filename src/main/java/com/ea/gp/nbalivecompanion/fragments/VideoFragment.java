/*
 * Base for fragments that play a looping video from the app's resources on a TextureView through a
 * MediaPlayer. A subclass calls an initialize overload with its root view. The overloads that take
 * a resource build an android.resource URI and register a texture listener that creates, prepares
 * and starts a player. Each resume calls startVideo, which restarts a prepared player, prepares a
 * new one on a ready texture, or waits for the texture. Each pause saves the playback position and
 * releases the player and its surface, so the next resume builds a fresh player and seeks back.
 */
package com.ea.gp.nbalivecompanion.fragments;

import android.app.Fragment;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ea.gp.nbalivecompanion.R;

import java.io.IOException;

public abstract class VideoFragment extends Fragment
{
    private static final String TAG = VideoFragment.class.getCanonicalName();

    @Bind(R.id.textureView)
    protected TextureView textureView;

    protected MediaPlayer mediaPlayer;
    /**
     * Boxed flag, set true only by the onPrepared callback and set false whenever pauseVideo stops
     * playback.
     */
    protected Boolean mediaPlayerIsPrepared;
    /**
     * Milliseconds saved in onPause; zero means playback starts from the beginning with no seek.
     */
    protected int mediaPlayerLastPosition;
    protected AudioManager audioManager;
    protected Uri resourceUri;
    private String resourceFileName;
    /**
     * The surface handed to the player by prepareVideo. destroyVideo releases it with the player.
     */
    private Surface videoSurface;

    /**
     * Applied to both channels on every start and by the two volume methods, so a change made
     * while no player exists takes effect on the next start.
     */
    private float volumeLevel = 1.0f; //default to ON

    @Override
    public void onResume()
    {
        super.onResume();
        startVideo();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        pauseVideo();
        if(mediaPlayer != null)
        {
            // Read before destroyVideo nulls the player, so the next startVideo can seek back to
            // this point.
            mediaPlayerLastPosition = mediaPlayer.getCurrentPosition();
        }
        destroyVideo();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Repeats the release done in onPause; destroyVideo checks both fields for null, so a
        // second call does nothing.
        destroyVideo();
        ButterKnife.unbind(this);
    }

    protected void initialize(View view)
    {
        ButterKnife.bind(this, view);

        mediaPlayerIsPrepared = false;
        mediaPlayerLastPosition = 0;
    }

    protected void initialize(View view, String videoResourceFileName)
    {
        initialize(view);

        // initialize video
        this.resourceFileName = videoResourceFileName;
        resourceUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/raw/" + videoResourceFileName);
        loadVideos();
    }

    protected void initialize(View view, int videoResourceId)
    {
        initialize(view);

        String uriPath = "android.resource://" + getActivity().getPackageName() + "/" + videoResourceId;
        resourceUri = Uri.parse(uriPath);
        loadVideos();
    }

    private void prepareTextureView()
    {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
        {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
            {
                prepareVideo();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
            {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
            {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface)
            {

            }
        });
    }

    private void prepareVideo()
    {
        try
        {
            if(mediaPlayer == null)
            {
                mediaPlayer = new MediaPlayer();
            }

            // setDataSource can throw IOException; that and any other failure here is caught below
            // and only logged, and the video does not start.
            setMediaDataSource();

            videoSurface = new Surface(textureView.getSurfaceTexture());
            mediaPlayer.setSurface(videoSurface);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    mediaPlayerIsPrepared = true;
                    startVideo();
                }
            });

            // Preparation runs in the background; onPrepared then sets the flag and calls
            // startVideo again, which now takes its first branch.
            mediaPlayer.prepareAsync();
        }
        catch (Exception ex)
        {
            Log.d(TAG, "Error preparing video:" + ex.getMessage());
        }
    }

    private void setMediaDataSource() throws IOException
    {
        mediaPlayer.setDataSource(getActivity(), resourceUri);
    }

    public void EnableMusicVolume()
    {
        volumeLevel = 1.0f;
        if(mediaPlayer != null)
        {
            mediaPlayer.setVolume(volumeLevel, volumeLevel);
        }
    }

    public void DisableMusicVolume()
    {
        volumeLevel = 0.0f;
        if(mediaPlayer != null)
        {
            mediaPlayer.setVolume(volumeLevel, volumeLevel);
        }
    }

    private void startVideo()
    {
        if(mediaPlayer != null && mediaPlayerIsPrepared)
        {
            // Scaling mode, looping, the seek and the volume are applied again on each start; a
            // player that is already playing is left as it is.
            if(!mediaPlayer.isPlaying())
            {
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                mediaPlayer.setLooping(true);

                if (mediaPlayerLastPosition != 0)
                {
                    mediaPlayer.seekTo(mediaPlayerLastPosition);
                }
                mediaPlayer.setVolume(volumeLevel, volumeLevel);
                mediaPlayer.start();
            }
        }
        else if(textureView != null && textureView.isAvailable())
        {
            prepareVideo();
        }
        else
        {
            // A TextureView holds only one listener, so this replaces any listener set earlier by
            // loadVideos; the texture then leads to prepareVideo.
            prepareTextureView();
        }
    }

    private void pauseVideo()
    {
        if(mediaPlayer != null && mediaPlayer.isPlaying())
        {
            // After MediaPlayer.stop the player must be prepared again before start, so the flag
            // is cleared to keep startVideo from starting it.
            mediaPlayer.stop();
            mediaPlayerIsPrepared = false;
        }
    }

    private void destroyVideo()
    {
        if(mediaPlayer != null)
        {
            // A playing player is stopped before release; nulling the field makes the next
            // startVideo build a new player.
            pauseVideo();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(videoSurface != null)
        {
            videoSurface.release();
            videoSurface = null;
        }
    }

    private void loadVideos()
    {
        if(mediaPlayer != null)
        {
            // No listener is registered when a player already exists.
            return;
        }

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
        {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
            {
                Surface mainVideoSurface = new Surface(surface);

                try
                {
                    mediaPlayer = new MediaPlayer();

                    setMediaDataSource();

                    mediaPlayer.setSurface(mainVideoSurface);
                    // Prepares synchronously on the UI thread and starts at once;
                    // mediaPlayerIsPrepared is not set on this path.
                    mediaPlayer.prepare();
                    mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    mediaPlayer.setLooping(true);

                    mediaPlayer.setVolume(volumeLevel, volumeLevel);

                    mediaPlayer.start();
                }
                catch (Exception ex)
                {
                    // Setup failures are only logged, and mediaPlayer may already hold the new,
                    // unstarted player.
                    Log.d(TAG, ex.getMessage());
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
            {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
            {
                // Returning false means the TextureView does not release the SurfaceTexture when
                // it is destroyed.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface)
            {

            }
        });
    }

    /**
     * Stretches one axis about the container's centre by one plus the difference of the two
     * container-to-video ratios. For example, with a 1000×1000 container and a 1920×1080 video,
     * scaleHeight is about 0.926 and scaleWidth about 0.521, so scaleX becomes about 1.405 and
     * scaleY stays 1.
     */
    private void scaleVideo(MediaPlayer mp, TextureView textureView)
    {
        if (getView() == null) {
            // The view may not be attached yet.
            return;
        }

        int containerWidth = getView().getWidth();
        int containerHeight = getView().getHeight();

        float videoWidth = mp.getVideoWidth();
        float videoHeight = mp.getVideoHeight();

        float removedHeight = videoHeight / containerHeight;
        float scaleHeight = 1.0f / removedHeight;

        float removedWidth = videoWidth / containerWidth;
        float scaleWidth = 1.0f / removedWidth;

        float scaleX = 1.0f;
        float scaleY = 1.0f;

        // Portrait video stretches Y; landscape and square video take the else branch and stretch
        // X.
        if (videoHeight > videoWidth)
        {
            scaleY = (scaleWidth - scaleHeight) +1.0f;
        }
        else
        {
            scaleX = (scaleHeight - scaleWidth) +1.0f;
        }

        int pivotPointX = containerWidth / 2;
        int pivotPointY = containerHeight / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);

        textureView.setTransform(matrix);
    }
}
