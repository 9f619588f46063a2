/*
 * Captures 16-bit mono PCM at 44100 Hz from the microphone with AudioRecord and saves it as a
 * RIFF/WAVE file. start() begins capture and launches a new thread that writes each read buffer to
 * a temporary raw file while mIsRecording is true. Once the flag clears, the thread writes a
 * 44-byte WAVE header to the output path and copies the raw data after it. stop(), cancel() and
 * release() each clear the flag and stop the AudioRecord, so the thread finishes the copy after
 * any of them. Listener setters do nothing, and the state, pause and resume methods return fixed
 * values.
 */
package com.lorvavik.mediaplayersdk.recoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Recorder implements IRecoder {
    private static final int SAMPLE_RATE_IN_HZ = 44100;
    private static final int CHANNL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Minimum capture buffer for this rate, channel setting and encoding; also used as the read
     * size and the copy chunk size.
     */
    private static final int FUEEER_SIZE_IN_BYTES = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, CHANNL_CONFIG, AUDIO_FORMAT);
    /**
     * Written by the caller's thread and read by the writer loop; volatile so that clearing it
     * ends the loop.
     */
    private volatile boolean mIsRecording  = false;
    private AudioRecord mRecorder;
    private Runnable mAudioWriterRunnable;
    private String mOutput;
    private String mTempPath;


    public Mp3Recorder() {
        initRecorder();
    }

    private void initRecorder(){
        // One fixed temp file, deleted and rewritten at the start of each recording.
        mTempPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/temp.raw";
        mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, CHANNL_CONFIG, AUDIO_FORMAT, FUEEER_SIZE_IN_BYTES);
        mAudioWriterRunnable = new Runnable() {
            @Override
            public void run() {
                writeDateTOFile();
                copyWaveFile(mTempPath, mOutput);
            }
        };
    }

    /**
     * output is the full destination file path, and fileName is not used. Capture starts before
     * the thread so the thread's reads don't fail as invalid operations.
     */
    @Override
    public void start(String output, String fileName) {
        mIsRecording = true;
        mOutput = output;
        mRecorder.startRecording();
        new Thread(mAudioWriterRunnable).start();
    }

    @Override
    public void stop() {
        // Clearing the flag first lets the writer loop exit after its current read.
        mIsRecording = false;
        mRecorder.stop();
    }

    @Override
    public void cancel() {
        mIsRecording = false;
        mRecorder.stop();
    }

    /**
     * The AudioRecord is created only in the constructor, so a released instance can't record
     * again.
     */
    @Override
    public void release() {
        mIsRecording = false;
        mRecorder.stop();
        mRecorder.release();
    }

    @Override
    public void setRecorderCountListener(IRecorderCountListener listener) {

    }

    @Override
    public void setRecorderStateListener(IRecorderStateListener listener) {

    }


    @Override
    public void setRecorderTimer(IRecorderTimer listener) {

    }

    @Override
    public void setVolumeListener(IRecorderVolumeListener listener, long period) {

    }

    /**
     * Reads up to one buffer per pass until the flag clears and writes only positive sizes, so
     * error codes and empty reads are skipped. If the temp file can't be opened, the loop still
     * runs but writes nothing.
     */
    private void writeDateTOFile(){
        byte[] audioData = new byte[FUEEER_SIZE_IN_BYTES];
        int readSize = 0;
        FileOutputStream fos  = null;
        try {
            File file = new File(mTempPath);
            if (file.exists())
                file.delete();
            fos = new FileOutputStream(file);
        }catch (Exception e){
            e.printStackTrace();
        }
        while (mIsRecording){
            readSize = mRecorder.read(audioData, 0, FUEEER_SIZE_IN_BYTES);
            if (AudioRecord.ERROR_INVALID_OPERATION != readSize && readSize > 0 && fos != null) {
                try {
                    fos.write(audioData, 0, readSize);
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        if (fos != null){
            try {
                fos.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }


    private void copyWaveFile(String inFilename,String outFilename){
        FileInputStream in = null;
        FileOutputStream out = null;
        long totalAudioLen = 0;
        long totalDataLen = totalAudioLen + 36;
        long longSampleRate = SAMPLE_RATE_IN_HZ;
        int channels = 1;
        // bits × rate × channels / 8, which is 16 × 44100 × 1 / 8 = 88200 bytes per second.
        long byteRate = 16 * SAMPLE_RATE_IN_HZ * channels/8;

        // Copies the raw data after the header in buffer-sized chunks. An IOException ends the
        // copy, and each stream is then closed on its own.
        byte[] data = new byte[FUEEER_SIZE_IN_BYTES];
        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            totalAudioLen = in.getChannel().size();
            // The RIFF size is the data length plus 36, which is the 44-byte header minus the 8
            // bytes of "RIFF" and this size field. One second of audio, 88200 bytes, gives 88236.
            totalDataLen = totalAudioLen + 36;

            WriteWaveFileHeader(out,totalAudioLen,totalDataLen,longSampleRate,channels,byteRate);
            int len;
            while ((len = in.read(data)) != -1)
                out.write(data, 0, len);
        }catch (IOException e){
            e.printStackTrace();
        }
        if (in != null){
            try {
                in.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        if (out != null){
            try {
                out.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a 44-byte PCM header. Each multi-byte field is little-endian, lowest byte first, so
     * 44100 (0xAC44) is stored as 0x44, 0xAC, 0, 0. Only the low 32 bits of each size are kept.
     */
    private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate) throws IOException {
        byte[] header = new byte[44];
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte)(totalDataLen & 0xff);
        header[5] = (byte)((totalDataLen >> 8) & 0xff);
        header[6] = (byte)((totalDataLen >> 16) & 0xff);
        header[7] = (byte)((totalDataLen >> 24) & 0xff);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        // The fmt chunk size is 16, followed by format tag 1, which means uncompressed PCM.
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1;
        header[21] = 0;
        header[22] = (byte)channels;
        header[23] = 0;
        header[24] = (byte)(longSampleRate & 0xff);
        header[25] = (byte)((longSampleRate >> 8) & 0xff);
        header[26] = (byte)((longSampleRate >> 16) & 0xff);
        header[27] = (byte)((longSampleRate >> 24) & 0xff);
        header[28] = (byte)(byteRate & 0xff);
        header[29] = (byte)((byteRate >> 8) & 0xff);
        header[30] = (byte)((byteRate >> 16) & 0xff);
        header[31] = (byte)((byteRate >> 24) & 0xff);
        // Block align is 2 bytes and there are 16 bits per sample.
        header[32] = 2;
        header[33] = 0;
        header[34] = 16;
        header[35] = 0;
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte)(totalAudioLen & 0xff);
        header[41] = (byte)((totalAudioLen >> 8) & 0xff);
        header[42] = (byte)((totalAudioLen >> 16) & 0xff);
        header[43] = (byte)((totalAudioLen >> 24) & 0xff);
        out.write(header,0,44);
    }

    /**
     * Always 0, which matches none of the IRecorderState values.
     */
    @Override
    public int getRecorderState() {
        return 0;
    }

    /**
     * Always false; pause and resume do nothing here.
     */
    @Override
    public boolean pause() {
        return false;
    }

    @Override
    public boolean resume() {
        return false;
    }
}
