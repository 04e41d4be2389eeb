/*
 * Records microphone audio to AMR-NB files and plays audio files back through one lazily created,
 * process-wide instance. startRecordVoice opens a new recorder that writes to a temp file in the
 * chat audio directory, and stopRecordVoice must follow to finish the file and report its path and
 * size. Playback is separate from recording: playVoice starts a fresh MediaPlayer for a path, and
 * stopPlayVoice releases the current one.
 */
package com.bp.sdkplatform.chat;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.bp.sdkplatform.util.BPFileUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BPVoice {
    /* 当前录音文件 */
    private File myRecAudioFile = null;
    /* 录音模块 */
    private MediaRecorder mediaRecorder;
    /* 放音模块 */
    private MediaPlayer mediaPlayer = null;

    private static BPVoice bpVoice = null;

    private BPVoice(){

    }

    /**
     * Created on the first call, and every later call returns that object, so recorder and player
     * state are shared by all callers.
     */
    public static BPVoice getInstance(){
        if(bpVoice == null){
            bpVoice = new BPVoice();
        }
        return bpVoice;
    }


    /**
     * 开始录音
     */
    public void startRecordVoice() {
        try {
            // The prefix is the timestamp from getFileName; createTempFile adds random digits
            // before ".amr", so two recordings in one second get distinct files.
            myRecAudioFile = File.createTempFile(getFileName(), ".amr",
                    BPChatHelper.getAudioDirFile());
            mediaRecorder = new MediaRecorder();
            // The calls follow MediaRecorder's required order: source, format, encoder, output
            // file, prepare, start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();


        } catch (Exception e) {
            // A recorder that failed to start is released, so stopRecordVoice answers null.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }
    /**
     * 停止录音
     */
    public BPVoiceResult stopRecordVoice() {
        // Returns null when no recording is running or stopping throws; otherwise a result with
        // the formatted size and, unless too short, the path.
        try {

            if(mediaRecorder != null){
                // stop finishes the AMR file before its size is read below.
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
                String fileSize = BPFileUtil.getFileSize(myRecAudioFile);
                String filePath = myRecAudioFile.getAbsolutePath();
                BPVoiceResult result = new BPVoiceResult();
                // sizes reported in plain bytes are treated as too short to keep
                if(fileSize.endsWith("B")){
                    result.setFilePath(null);
                }else{
                    result.setFilePath(filePath);
                }
                result.setFileSize(fileSize);
                return result;
            }
        } catch (Exception e) {
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
        return null;
    }

    /**
     * 开始放音
     * @param voicePath
     */
    public void playVoice(String voicePath){
        if(voicePath != null){
            try {
                // A new player is made on every call, so the field always points at the latest
                // one.
                if(mediaPlayer == null){
                    mediaPlayer = new MediaPlayer();
                }else{
                    mediaPlayer = new MediaPlayer();
                }
                mediaPlayer.setDataSource(voicePath);
                // Plays on the ring stream, so the ringer volume sets the loudness.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // The completion listener releases the player that finished.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            } catch (Exception e) {

            }
        }

    }

    /**
     * 停止放音
     */
    public void stopPlayVoice(){
        if(mediaPlayer != null){
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
            }
        }

    }


    /**
     *
     *
     * 根据日期毫秒数返回文件名
     *
     *
     */
    @SuppressLint("SimpleDateFormat")
    private String getFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Hyphens stand in for colons between hour, minute and second, keeping the name usable as
        // a file prefix.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        return dateFormat.format(date);
    }


}
