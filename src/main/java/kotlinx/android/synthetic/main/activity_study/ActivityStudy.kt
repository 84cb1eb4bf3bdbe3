/*
 * Typed view shortcuts for this layout, one findViewById per read, so they are valid only after
 * setContentView with this layout.
 */
package kotlinx.android.synthetic.main.activity_study

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.hlk.smart.roller.R
import pl.droidsonroids.gif.GifImageView

// The views of activity_study.xml that the activity uses by id.
val Activity.tvBack: TextView get() = findViewById(R.id.tvBack)
val Activity.imgRollerType: ImageView get() = findViewById(R.id.imgRollerType)
val Activity.tvCurtainState: TextView get() = findViewById(R.id.tvCurtainState)
val Activity.tvCurtainDirection: TextView get() = findViewById(R.id.tvCurtainDirection)
/**
 * Two pairs of radio buttons: left and right, then auth and manual.
 */
val Activity.rbLeft: RadioButton get() = findViewById(R.id.rbLeft)
val Activity.rbRight: RadioButton get() = findViewById(R.id.rbRight)
val Activity.rbAuth: RadioButton get() = findViewById(R.id.rbAuth)
val Activity.rbManual: RadioButton get() = findViewById(R.id.rbManual)
val Activity.llWaitStudy: LinearLayout get() = findViewById(R.id.llWaitStudy)
/**
 * Typed as GifImageView from the droidsonroids gif library, so the layout must use that class.
 */
val Activity.gif_iv: GifImageView get() = findViewById(R.id.gif_iv)
val Activity.tvStudying: TextView get() = findViewById(R.id.tvStudying)
val Activity.btnNext: Button get() = findViewById(R.id.btnNext)
