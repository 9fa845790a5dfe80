package com.allalia.amituofo.util

import android.media.AudioAttributes
import android.media.SoundPool
import com.allalia.amituofo.R
import com.allalia.amituofo.entity.MyApplication

/**
 * The app's short sounds, kept loaded in one SoundPool:
 * 1 = goal reached / countdown end (bell), 2 = alarm end, 3 = one wooden-fish beat.
 */
object SoundPlayer {

    /** The pool of loaded sounds; null until ensureInstance. */
    var soundPool: SoundPool? = null
        private set

    /** Sound number (1..3) to SoundPool sample id. */
    private val sampleIds = HashMap<Int, Int>()

    /** Makes the pool and loads the sounds, once; loading takes a moment, so callers start early. */
    @JvmStatic
    fun ensureInstance() {
        if (soundPool != null) return
        val pool = SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build()
        val context = MyApplication.appContext
        sampleIds[1] = pool.load(context, R.raw.bell, 1)
        sampleIds[2] = pool.load(context, R.raw.alarm, 1)
        sampleIds[3] = pool.load(context, R.raw.mu_yu, 1)
        soundPool = pool
    }

    /**
     * Plays sound id (see above) once and then repeats more times, at volume 0..1.
     */
    @JvmStatic
    @JvmOverloads
    fun playSound(id: Int, repeats: Int = 0, volume: Float = 1f) {
        ensureInstance()
        val sample = sampleIds[id] ?: return
        soundPool?.play(sample, volume, volume, 1, repeats, 1f)
    }

    @JvmStatic
    @JvmOverloads
    fun play(id: Int, repeats: Int = 0, volume: Float = 1f) = playSound(id, repeats, volume)
}
