/*
 * A demo screen where three sliders drive the shadow settings of four ShadowDrawable-styled
 * images. The slider callbacks convert progress into pixel values, store them in the three fields
 * and call updateShadows. updateShadows reads those fields, rebuilds all four drawables from fresh
 * builders and prints the current values to a text view. The sliders must get their maximum of 100
 * before any callback runs, because the conversion formulas divide by 100 and 50.
 */
package com.norvinor.core.sample

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatSeekBar
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import com.norvinor.core.R
import com.norvinor.core.graphics.ShadowDrawable
import com.norvinor.core.graphics.ShadowDrawable.ShapeType

class ShadowSampleActivity : AppCompatActivity() {
    /**
     * Current shadow radius and offsets in pixels, written only by the slider callbacks and read
     * by updateShadows; radius stays in [0, mMaxFloat] and each offset in [-mMaxFloat, mMaxFloat].
     */
    private var mShadowRadius: Float = 0.toFloat()
    private var mShadowDx: Float = 0.toFloat()
    private var mShadowDy: Float = 0.toFloat()

    // Upper bound for the shadow radius and the absolute shadow offsets
    private val mMaxFloat: Float by lazy {
        // Lazy because Activity resources cannot be read during field initialization. It is first
        // read inside a slider callback, which runs after setContentView in onCreate.
        resources.getDimension(R.dimen.dp_145)
    }

    /**
     * A new builder is made for every image on every call, so no builder state carries over
     * between slider moves. view11 and view12 get the same rounded settings, and view21 and view22
     * get the same circular settings.
     */
    private fun updateShadows() {
        val text =
            "radius = $mShadowRadius \ndx = $mShadowDx \ndy = $mShadowDy"
        findViewById<TextView>(R.id.text1).text = text
        val builder = ShadowDrawable.Builder(this@ShadowSampleActivity)
        builder.setShapeColor(ContextCompat.getColor(this, android.R.color.holo_blue_dark))
        builder.setShapeRadius(resources.getDimension(R.dimen.dp_10))
        builder.setShadowColor(ContextCompat.getColor(this, android.R.color.holo_orange_dark))
        builder.setShadowRadius(mShadowRadius)
        builder.setShadowDx(mShadowDx)
        builder.setShadowDy(mShadowDy)
        builder.setBorderColor(ContextCompat.getColor(this, android.R.color.holo_purple))
        builder.setBorderWidth(resources.getDimension(R.dimen.dp_2))
        builder.into(findViewById<ImageView>(R.id.view11))
        val builder0 = ShadowDrawable.Builder(this@ShadowSampleActivity)
        builder0.setShapeColor(ContextCompat.getColor(this, android.R.color.holo_blue_dark))
        builder0.setShapeRadius(resources.getDimension(R.dimen.dp_10))
        builder0.setShadowColor(
            ContextCompat.getColor(
                this,
                android.R.color.holo_orange_dark
            )
        )
        builder0.setShadowRadius(mShadowRadius)
        builder0.setShadowDx(mShadowDx)
        builder0.setShadowDy(mShadowDy)
        builder0.setBorderColor(ContextCompat.getColor(this, android.R.color.holo_purple))
        builder0.setBorderWidth(resources.getDimension(R.dimen.dp_2))
        builder0.into(findViewById<ImageView>(R.id.view12))
        val builder1 = ShadowDrawable.Builder(this@ShadowSampleActivity)
        // The circle variants do not set a shape radius, so only the rectangular pair uses dp_10.
        builder1.setShapeType(ShapeType.CIRCLE)
        builder1.setShapeColor(ContextCompat.getColor(this, android.R.color.holo_blue_dark))
        builder1.setShadowColor(ContextCompat.getColor(this, android.R.color.holo_orange_dark))
        builder1.setShadowRadius(mShadowRadius)
        builder1.setShadowDx(mShadowDx)
        builder1.setShadowDy(mShadowDy)
        builder1.setBorderColor(ContextCompat.getColor(this, android.R.color.holo_purple))
        builder1.setBorderWidth(resources.getDimension(R.dimen.dp_2))
        builder1.into(findViewById<ImageView>(R.id.view21))
        val builder2 = ShadowDrawable.Builder(this@ShadowSampleActivity)
        builder2.setShapeType(ShapeType.CIRCLE)
        builder2.setShapeColor(ContextCompat.getColor(this, android.R.color.holo_blue_dark))
        builder2.setShadowColor(ContextCompat.getColor(this, android.R.color.holo_orange_dark))
        builder2.setShadowRadius(mShadowRadius)
        builder2.setShadowDx(mShadowDx)
        builder2.setShadowDy(mShadowDy)
        builder2.setBorderColor(ContextCompat.getColor(this, android.R.color.holo_purple))
        builder2.setBorderWidth(resources.getDimension(R.dimen.dp_2))
        builder2.into(findViewById<ImageView>(R.id.view22))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shadow_sample)
        // Sets max before any progress is assigned, so progress always falls in 0..100 and the
        // callback formulas hold.
        findViewById<AppCompatSeekBar>(R.id.seekBar1).max = 100
        findViewById<AppCompatSeekBar>(R.id.seekBar2).max = 100
        findViewById<AppCompatSeekBar>(R.id.seekBar3).max = 100
        findViewById<AppCompatSeekBar>(R.id.seekBar1).setOnSeekBarChangeListener(object :
            OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser is ignored, so programmatic progress changes also recompute. Example:
                // progress 40 gives 0.4 × mMaxFloat.
                mShadowRadius = mMaxFloat * progress / 100f
                updateShadows()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // Offsets are centered: progress 50 means no offset
        findViewById<AppCompatSeekBar>(R.id.seekBar2).setOnSeekBarChangeListener(object :
            OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Maps 0..100 onto −mMaxFloat..+mMaxFloat. Example: 75 gives mMaxFloat × 25 / 50,
                // which is half of mMaxFloat to the positive side, and 0 gives −mMaxFloat.
                mShadowDx = mMaxFloat * (progress - 50) / 50f
                updateShadows()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        findViewById<AppCompatSeekBar>(R.id.seekBar3).setOnSeekBarChangeListener(object :
            OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Uses the same centered mapping as dx, so progress 50 gives zero vertical offset.
                mShadowDy = mMaxFloat * (progress - 50) / 50f
                updateShadows()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // Assigned after the listeners are attached, so any change fires the matching callback and
        // sets the field from the slider's starting position.
        findViewById<AppCompatSeekBar>(R.id.seekBar1).progress = 0
        findViewById<AppCompatSeekBar>(R.id.seekBar2).progress = 50
        findViewById<AppCompatSeekBar>(R.id.seekBar3).progress = 50
        // A SeekBar only notifies when its value actually changes, and seekBar1 may already be at
        // 0. This explicit call makes sure the images and text render at least once.
        updateShadows()
    }
}
