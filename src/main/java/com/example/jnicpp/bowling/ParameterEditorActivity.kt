/*
 * Lets the user view and edit three step-detector settings. It fills text fields from
 * DetectorSettings.load and saves them only when every field parses as a number. It can also write
 * the defaults back and redisplay them.
 */
package com.example.jnicpp.bowling

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.jnicpp.R
import com.example.jnicpp.databinding.ActivityParameterEditorBinding

class ParameterEditorActivity : AppCompatActivity() {

    private lateinit var binding: ActivityParameterEditorBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityParameterEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        renderFields(DetectorSettings.load(this))

        binding.btnSave.setOnClickListener {
            val parsed = readFields()
            if (parsed != null) {
                // This runs only when readFields parsed all three values; otherwise the
                // invalid-value toast is shown and nothing is stored.
                DetectorSettings.save(this, parsed)
                Toast.makeText(this, R.string.editor_saved_toast, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, R.string.editor_invalid_value_toast, Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnResetDefaults.setOnClickListener {
            DetectorSettings.resetToDefaults(this)
            // The fields are refilled from DEFAULT instead of being reloaded, so the screen shows
            // the same values that resetToDefaults stored.
            renderFields(DetectorSettings.DEFAULT)
            Toast.makeText(this, R.string.editor_saved_toast, Toast.LENGTH_SHORT).show()
        }

        binding.btnEditorBack.setOnClickListener { finish() }
    }

    private fun renderFields(settings: DetectorSettings) {
        binding.fieldMinSpacingMs.editText?.setText(settings.minSpacingMs.toString())
        binding.fieldMinProminenceRatio.editText?.setText(settings.minProminenceRatio.toString())
        binding.fieldMaxFrameJumpRatio.editText?.setText(settings.maxFrameJumpRatio.toString())
    }

    private fun readFields(): DetectorSettings? {
        // An empty or non-numeric field, such as "3.5" in this whole-number field, makes the
        // result null, so a partial set is never saved.
        val minSpacingMs = binding.fieldMinSpacingMs.editText?.text?.toString()?.toLongOrNull() ?: return null
        val minProminence = binding.fieldMinProminenceRatio.editText?.text?.toString()?.toFloatOrNull() ?: return null
        val maxJump = binding.fieldMaxFrameJumpRatio.editText?.text?.toString()?.toFloatOrNull() ?: return null
        return DetectorSettings(minSpacingMs, minProminence, maxJump)
    }
}
