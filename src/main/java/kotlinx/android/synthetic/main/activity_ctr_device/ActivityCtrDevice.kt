/*
 * Typed shortcuts on Activity for the views of this layout, one findViewById per read. The package
 * matches the layout name, so a file imports the tvBack of the layout it actually uses. The tvBack
 * in the add-device and study packages are separate properties.
 */
package kotlinx.android.synthetic.main.activity_ctr_device

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.hlk.smart.roller.R

// The views of activity_ctr_device.xml that the activity uses by id.
val Activity.tvBack: TextView get() = findViewById(R.id.tvBack)
/**
 * These views come in image and text pairs sharing a suffix, such as BLEState and BindState.
 */
val Activity.imgRollerUpdate: ImageView get() = findViewById(R.id.imgRollerUpdate)
val Activity.imgBLEState: ImageView get() = findViewById(R.id.imgBLEState)
val Activity.tvBLEState: TextView get() = findViewById(R.id.tvBLEState)
val Activity.imgBindInfo: ImageView get() = findViewById(R.id.imgBindInfo)
val Activity.tvBindState: TextView get() = findViewById(R.id.tvBindState)
val Activity.imgBindUpdate: ImageView get() = findViewById(R.id.imgBindUpdate)
val Activity.tvHint: TextView get() = findViewById(R.id.tvHint)
val Activity.imgRollerState: ImageView get() = findViewById(R.id.imgRollerState)
val Activity.tvRollerState: TextView get() = findViewById(R.id.tvRollerState)
val Activity.imgVol: ImageView get() = findViewById(R.id.imgVol)
val Activity.tvVol: TextView get() = findViewById(R.id.tvVol)
/**
 * Each ll container is paired with an img view of the same suffix, from AllOpen through Renew.
 */
val Activity.llAllOpen: LinearLayout get() = findViewById(R.id.llAllOpen)
val Activity.imgAllOpen: ImageView get() = findViewById(R.id.imgAllOpen)
val Activity.llBanOpen: LinearLayout get() = findViewById(R.id.llBanOpen)
val Activity.imgBanOpen: ImageView get() = findViewById(R.id.imgBanOpen)
val Activity.llAllClose: LinearLayout get() = findViewById(R.id.llAllClose)
val Activity.imgAllClose: ImageView get() = findViewById(R.id.imgAllClose)
val Activity.llReStudy: LinearLayout get() = findViewById(R.id.llReStudy)
val Activity.imgReStudy: ImageView get() = findViewById(R.id.imgReStudy)
val Activity.llRenew: LinearLayout get() = findViewById(R.id.llRenew)
val Activity.imgRenew: ImageView get() = findViewById(R.id.imgRenew)
/**
 * Unlike the containers above, llTimer has no image view paired with it.
 */
val Activity.llTimer: LinearLayout get() = findViewById(R.id.llTimer)
