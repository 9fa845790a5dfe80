package com.allalia.amituofo.counting

import android.app.Activity
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.select
import com.allalia.amituofo.AppDriver.toolbarMenu
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.AddByHandActivity
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.SoundPlayer
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSoundPool

/** The counting screens' own steps: the name a user counts, the tap counter, the sounds played. */
object CountingApp {

    /** Picks the spinner entry [name] (tab 念佛's, or [spinnerId] of a counting screen), as the user does before counting. */
    fun selectName(screen: Activity, name: String, spinnerId: Int = R.id.name) {
        select(screen.findViewById(spinnerId), name)
        assertEquals(name, AppConfig.appName)
    }

    /** Tab 念佛's 手动计数 item, which opens the tap counter of a name. */
    fun byHand(main: Activity): AddByHandActivity {
        toolbarMenu(main, R.id.action_manual_record)
        return next(main, AddByHandActivity::class.java)
    }

    /** What the app's sound pool played, as Robolectric records it. */
    fun sounds(): ShadowSoundPool {
        SoundPlayer.ensureInstance()
        return shadowOf(SoundPlayer.soundPool)
    }
}
