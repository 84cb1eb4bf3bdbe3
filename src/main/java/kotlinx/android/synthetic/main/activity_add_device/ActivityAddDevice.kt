/*
 * Extension properties that give any Activity typed access to the views of this layout. Each read
 * calls findViewById on the activity's current content view, with no caching, so the properties
 * only work after setContentView with this layout. A view of another class under the same id fails
 * the cast when read.
 */
package kotlinx.android.synthetic.main.activity_add_device

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.hlk.smart.roller.R
import com.smart.rolleronlyble.view.NoScrollViewPager

// The views of activity_add_device.xml that the activity uses by id.
val Activity.tvBack: TextView get() = findViewById(R.id.tvBack)
/**
 * The three steps each have the same trio of views: a background image, a text and an OK image,
 * numbered 1 to 3.
 */
val Activity.imgStepBg1: ImageView get() = findViewById(R.id.imgStepBg1)
val Activity.tvStepTxt1: TextView get() = findViewById(R.id.tvStepTxt1)
val Activity.imgStepOK1: ImageView get() = findViewById(R.id.imgStepOK1)
val Activity.imgStepBg2: ImageView get() = findViewById(R.id.imgStepBg2)
val Activity.tvStepTxt2: TextView get() = findViewById(R.id.tvStepTxt2)
val Activity.imgStepOK2: ImageView get() = findViewById(R.id.imgStepOK2)
val Activity.imgStepBg3: ImageView get() = findViewById(R.id.imgStepBg3)
val Activity.tvStepTxt3: TextView get() = findViewById(R.id.tvStepTxt3)
val Activity.imgStepOK3: ImageView get() = findViewById(R.id.imgStepOK3)
/**
 * The layout must declare this view as NoScrollViewPager for the cast to succeed.
 */
val Activity.viewPager: NoScrollViewPager get() = findViewById(R.id.viewPager)
val Activity.tvNoScanDev: TextView get() = findViewById(R.id.tvNoScanDev)
val Activity.llWaitStudy: LinearLayout get() = findViewById(R.id.llWaitStudy)
val Activity.tvStudying: TextView get() = findViewById(R.id.tvStudying)
val Activity.btnNext: Button get() = findViewById(R.id.btnNext)
