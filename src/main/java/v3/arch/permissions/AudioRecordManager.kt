/*
 * startRecord and stopRecord pair up: a successful start keeps its MediaRecorder in recorder until
 * stopRecord stops it, releases it and clears the field.
 */
package v3.arch.permissions

import android.media.MediaRecorder

/**
 * Records from the microphone into a 3GP file; success tells whether start and stop both worked.
 */
class AudioRecordManager {

    var success = false
        private set

    private var recorder: MediaRecorder? = null

    fun startRecord(path: String) {
        success = try {
            recorder = MediaRecorder().apply {
                // MediaRecorder needs this order: source, format, encoder and file, then prepare
                // before start; any throw leaves success false.
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                setOutputFile(path)
                prepare()
                start()
            }
            true
        } catch (e: Throwable) {
            false
        }
    }

    fun stopRecord() {
        try {
            recorder?.stop()
        } catch (e: Throwable) {
            // A failed stop marks the recording as failed, yet the release below still runs.
            success = false
        }
        recorder?.release()
        recorder = null
    }
}
