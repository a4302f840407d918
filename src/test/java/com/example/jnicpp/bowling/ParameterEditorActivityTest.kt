/*
 * Tests ParameterEditorActivity end to end: its fields show the saved DetectorSettings, Save
 * stores valid input and refuses invalid input with a toast, Reset restores the defaults and
 * refills the fields, and Back finishes the activity.
 */
package com.example.jnicpp.bowling

import android.view.ViewGroup
import com.example.jnicpp.R
import com.example.jnicpp.databinding.ActivityParameterEditorBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ParameterEditorActivityTest {
    @Test
    fun showsSavesRefusesAndResetsTheDetectorSettings() {
        val activity = Robolectric.buildActivity(ParameterEditorActivity::class.java).setup().get()
        // Rebinds the generated binding to the content view's first child, giving the test the
        // same field objects the activity uses.
        val b = ActivityParameterEditorBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        // The minimum spacing field starts at 300.
        assertEquals("300", b.fieldMinSpacingMs.editText!!.text.toString())

        b.fieldMinSpacingMs.editText!!.setText("450")
        b.fieldMinProminenceRatio.editText!!.setText("0.2")
        b.btnSave.performClick()
        assertEquals(activity.getString(R.string.editor_saved_toast), ShadowToast.getTextOfLatestToast())
        // Only the two edited values change; the frame-jump ratio keeps 0.25.
        assertEquals(DetectorSettings(450, 0.2f, 0.25f), DetectorSettings.load(activity))

        // An empty field and a non-numeric one are both refused, and the stored settings stay as
        // they were, including the fields that were valid.
        for (typed in listOf("", "fast")) {
            b.fieldMaxFrameJumpRatio.editText!!.setText(typed)
            b.btnSave.performClick()
            assertEquals(activity.getString(R.string.editor_invalid_value_toast), ShadowToast.getTextOfLatestToast())
            assertEquals(DetectorSettings(450, 0.2f, 0.25f), DetectorSettings.load(activity))
        }

        b.btnResetDefaults.performClick()
        assertEquals(DetectorSettings.DEFAULT, DetectorSettings.load(activity))
        // Reset also writes the defaults back into the fields, not only into storage.
        assertEquals("0.25", b.fieldMaxFrameJumpRatio.editText!!.text.toString())

        b.btnEditorBack.performClick()
        assertTrue(activity.isFinishing)
    }
}
