/*
 * Paints a rounded rectangle or circle with an optional outer shadow, a border and per-corner
 * colour squares, configured through a Builder that packs every setting into a Bundle the
 * constructor reads back. setBounds has to run before draw: it shrinks contentRect on the shadowed
 * sides to leave room for the blur and folds the shadow offsets into the blur radius. draw then
 * stacks its passes on one shared Paint: the shadow outside the shape, then the corner squares,
 * the fill and the border. applyBackground switches the view to a software layer and installs the
 * drawable as its background.
 */
package com.norvinor.core.graphics

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.annotation.FloatRange
import android.support.v4.view.ViewCompat
import android.view.View
import com.norvinor.website.settings.DensityUtils
import com.norvinor.core.graphics2.LogUtil

class ShadowDrawable constructor(private val context: Context, arguments: Bundle) :
    Drawable() {
    enum class ShapeType {
        RECTANGLE,
        CIRCLE
    }

    /**
     * One Paint is reused by every pass, so each pass sets the colour, style, shadow layer and
     * xfermode it needs instead of relying on what the pass before it left.
     */
    private val paint: Paint
    /**
     * 0 to 255; any value below 255 makes draw paint into an offscreen layer at that alpha.
     */
    private var alpha = 255
    private var colorFilter: ColorFilter? = null
    /**
     * The area the shape occupies, filled in by setBounds; it stays empty until bounds are set.
     */
    private val contentRect: RectF
    /**
     * Scratch rectangle reused for each of the four corner squares.
     */
    private val sideRect: RectF

    //形状
    private var shapeType: ShapeType? = ShapeType.RECTANGLE
    @ColorInt
    private var shapeColor = 0

    @ColorInt
    private var borderColor = 0
    private var borderWidth = 0f
    private var shapeRadius = 0f

    //进出：1 左上、2 左下、4 右上、8 右下
    private var outColor = 0
    /**
     * 0 turns the corner squares off even when shapeRadius is above 0.
     */
    private var outSides = 0


    //阴影所在边（位标记）：1 上、2 右、4 下、8 左
    private var shadowSlides = 15
    /**
     * Blur radius in pixels; 0 turns off both the shadow passes and the insets in setBounds, which
     * also overwrites this field with the enlarged radius.
     */
    private var shadowRadius = 0f
    /**
     * The offsets only widen the insets and the radius in setBounds; draw never passes them to
     * setShadowLayer.
     */
    private var shadowDx = 0f
    private var shadowDy = 0f

    @ColorInt
    private var shadowColor = 0

    init {
        // With no type stored this reads null, which falls through to the rounded-rectangle
        // branch; with radius 0 that gives a plain rectangle.
        shapeType = arguments.getSerializable(ARG_SHAPE_TYPE_NAME) as ShapeType?
        shapeColor = arguments.getInt(ARG_SHAPE_COLOR_NAME, 0)
        shapeRadius = arguments.getFloat(ARG_SHAPE_RADIUS_NAME, 0f)

        shadowColor = arguments.getInt(ARG_SHADOW_COLOR_NAME, 0)
        shadowRadius = arguments.getFloat(ARG_SHADOW_RADIUS_NAME, 0f)
        shadowDx = arguments.getFloat(ARG_SHADOW_DIFF_X_NAME, 0f)
        shadowDy = arguments.getFloat(ARG_SHADOW_DIFF_Y_NAME, 0f)
        // 15 sets all four side bits, so by default the shadow gets room on every side.
        shadowSlides =
            arguments.getInt(ARG_SHADOW_SLIDES_NAME, 15)

        borderColor = arguments.getInt(ARG_BORDER_COLOR_NAME, 0)
        borderWidth = arguments.getFloat(ARG_BORDER_WIDTH_NAME, 0f)

        // Defaults to white when the builder never set an out colour.
        outColor = arguments.getInt(ARG_OUT_COLOR_NAME, Color.WHITE)
        outSides = arguments.getInt(ARG_OUT_SIDES_NAME, 0)

        paint = Paint()
        contentRect = RectF()
        sideRect = RectF()
    }

    //绘制
    override fun draw(canvas: Canvas) {
        if (colorFilter != null) {
            paint.colorFilter = colorFilter
        }
        paint.isAntiAlias = true
        paint.alpha = alpha
        // A layer at the drawable's alpha makes all passes fade together; at full alpha a plain
        // save is enough to restore the canvas state afterwards.
        val saveCount = if (alpha < 255) canvas.saveLayerAlpha(null, alpha, Canvas.ALL_SAVE_FLAG) else canvas.save()
        // A border pass from the previous draw leaves the paint in STROKE, so it is reset here.
        paint.style = Paint.Style.FILL

        // The circle is centred in contentRect with half its shorter side as radius, e.g. a 200 by
        // 100 rect gives radius 50.
        if (shapeType == ShapeType.CIRCLE) {
            //边界
            if (shadowRadius > 0) {
                // The green is only a mask; the SRC_OUT pass below clears it inside the shape.
                paint.color = Color.GREEN
                canvas.drawCircle(
                    contentRect.centerX(), contentRect.centerY(),
                    Math.min(contentRect.width(), contentRect.height()) / 2.toFloat(), paint
                )

                paint.color = Color.TRANSPARENT
                // Zero offsets: the blur spreads evenly around the circle and the offsets only
                // appear through the enlarged radius.
                paint.setShadowLayer(shadowRadius, 0f, 0f, shadowColor)
                // SRC_OUT keeps the source only where the canvas is still empty, so the shadow
                // survives outside the circle and the green disc underneath is wiped.
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                canvas.drawCircle(
                    contentRect.centerX(), contentRect.centerY(),
                    Math.min(contentRect.width(), contentRect.height()) / 2.toFloat(), paint
                )
            }

            //形状填充&清除阴影和出入
            paint.color = shapeColor
            // The shadow layer and xfermode from the pass above would otherwise apply to the fill.
            paint.clearShadowLayer()
            paint.setXfermode(null)
            canvas.drawCircle(
                contentRect.centerX(), contentRect.centerY(),
                Math.min(contentRect.width(), contentRect.height()) / 2.toFloat(), paint
            )

            //边线
            if (borderWidth > 0) {
                paint.color = borderColor
                paint.strokeWidth = borderWidth
                paint.style = Paint.Style.STROKE
                paint.clearShadowLayer()
                paint.setXfermode(null)
                canvas.drawCircle(
                    contentRect.centerX(), contentRect.centerY(),
                    Math.min(contentRect.width(), contentRect.height()) / 2.toFloat(), paint
                )
            }
        } else {
            //边界
            if (shadowRadius > 0) {
                paint.color = Color.GREEN
                // SRC_OUT on the next pass clears this green inside the shape.
                canvas.drawRoundRect(contentRect, shapeRadius, shapeRadius, paint)

                paint.color = Color.TRANSPARENT
                paint.setShadowLayer(shadowRadius, 0f, 0f, shadowColor)
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                canvas.drawRoundRect(contentRect, shapeRadius, shapeRadius, paint)
            }

            // Each corner square is out colour when its bit is set in outSides, so combined bits
            // like 3 colour several corners. The squares sit at the corners of contentRect.
            if (shapeRadius > 0 && outSides > 0) {
                paint.clearShadowLayer()
                paint.setXfermode(null)
                // Squares are drawn before the rounded fill, which covers their inner part, so
                // only the piece outside each arc stays visible; with radius 12 the top-left
                // square runs from left, top to left+12, top+12.
                sideRect[contentRect.left, contentRect.top, contentRect.left + shapeRadius] = contentRect.top + shapeRadius
                paint.color =
                    if (hasFlag(outSides, 1)) outColor else shapeColor
                canvas.drawRect(sideRect, paint)

                sideRect[contentRect.left, contentRect.bottom - shapeRadius, contentRect.left + shapeRadius] =
                    contentRect.bottom
                paint.color =
                    if (hasFlag(outSides, 2)) outColor else shapeColor
                canvas.drawRect(sideRect, paint)

                sideRect[contentRect.right - shapeRadius, contentRect.top, contentRect.right] =
                    contentRect.top + shapeRadius
                paint.color =
                    if (hasFlag(outSides, 4)) outColor else shapeColor
                canvas.drawRect(sideRect, paint)

                sideRect[contentRect.right - shapeRadius, contentRect.bottom - shapeRadius, contentRect.right] =
                    contentRect.bottom
                paint.color =
                    if (hasFlag(outSides, 8)) outColor else shapeColor
                canvas.drawRect(sideRect, paint)
            }

            //形状填充&清除阴影和出入
            paint.color = shapeColor
            paint.clearShadowLayer()
            paint.setXfermode(null)
            // The fill goes over the corner squares and the cleared shadow mask.
            canvas.drawRoundRect(contentRect, shapeRadius, shapeRadius, paint)

            //边线
            if (borderWidth > 0) {
                paint.color = borderColor
                paint.strokeWidth = borderWidth
                paint.style = Paint.Style.STROKE
                paint.clearShadowLayer()
                paint.setXfermode(null)
                canvas.drawRoundRect(contentRect, shapeRadius, shapeRadius, paint)
            }
        }
        // Drops the alpha layer or saved state, composing the layer onto the canvas.
        canvas.restoreToCount(saveCount)
    }

    /**
     * Only stored here; it takes effect on the next draw.
     */
    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
    }

    /**
     * Works out how far contentRect must sit inside the bounds so the blur has room on each side
     * that has a shadow bit.
     */
    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        val w = (right - left).toFloat()
        val h = (bottom - top).toFloat()


        if (shadowRadius > 0f) {
            // Offsets are clamped to half the width or height, e.g. dx 80 on a 100-wide drawable
            // counts as 50.
            val d_dx = Math.min(Math.abs(shadowDx), w / 2f)
            val d_dy = Math.min(Math.abs(shadowDy), h / 2f)

            var left_diff = 0f
            if (hasFlag(
                    shadowSlides,
                    8
                )
            ) {
                // A side gets the larger of the radius and the clamped offset only when the offset
                // points toward it; otherwise just the radius.
                left_diff = if (shadowDx < 0) Math.max(
                    shadowRadius,
                    d_dx
                ) else shadowRadius
            }

            var top_diff = 0f
            if (hasFlag(
                    shadowSlides,
                    1
                )
            ) {
                top_diff = if (shadowDy < 0) Math.max(
                    shadowRadius,
                    d_dy
                ) else shadowRadius
            }

            var right_diff = 0f
            if (hasFlag(
                    shadowSlides,
                    2
                )
            ) {
                // Example: radius 10, dx 20, width 100 gives a left inset of 10 and a right inset
                // of 20.
                right_diff = if (shadowDx > 0) Math.max(shadowRadius, d_dx) else shadowRadius
            }

            var bottom_diff = 0f
            if (hasFlag(
                    shadowSlides,
                    4
                )
            ) {
                bottom_diff = if (shadowDy > 0) Math.max(
                    shadowRadius,
                    d_dy
                ) else shadowRadius
            }

            // The blur grows to cover the offsets, e.g. radius 10 with dx 20 becomes 20; since the
            // field is overwritten, a later setBounds call starts from 20.
            shadowRadius = Math.max(Math.max(shadowRadius, d_dx), d_dy)

            // With the example above, bounds 0,0,100,100 and all sides set give contentRect
            // 10,10,80,90 when dy is 0.
            contentRect[left + left_diff, top + top_diff, right - right_diff] =
                bottom - bottom_diff
        } else {
            // No shadow means no inset: the shape fills the whole bounds.
            contentRect[left.toFloat(), top.toFloat(), right.toFloat()] = bottom.toFloat()
        }
        LogUtil.log(TAG, "mShadowRadius = $shadowRadius")
    }

    override fun setColorFilter(cf: ColorFilter?) {
        colorFilter = cf
    }

    /**
     * Reported as translucent because the shadow and corners leave see-through pixels.
     */
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * True when every bit of cornerFlag is set, e.g. 8 in 15 gives 8 or 15 = 15, true; 4 in 3
     * gives 7, false.
     */
    private fun hasFlag(cornerFlags: Int, cornerFlag: Int): Boolean {
        return cornerFlag or cornerFlags == cornerFlags
    }

    /**
     * Collects settings into a Bundle under the companion keys; anything not set falls back to the
     * defaults read in init.
     */
    class Builder(private val context: Context) {
        private val arguments: Bundle

        fun setShapeType(shapeType: ShapeType): Builder {
            arguments.putSerializable(ARG_SHAPE_TYPE_NAME, shapeType)
            return this
        }

        fun setShapeColor(@ColorInt color: Int): Builder {
            arguments.putInt(ARG_SHAPE_COLOR_NAME, color)
            return this
        }

        fun setShapeRadius(radius: Float): Builder {
            return setShapeRadiusWithUnit(UNIT_PX, radius)
        }

        /**
         * Any unit other than UNIT_PX is passed through DensityUtils.dpToPx before storing.
         */
        fun setShapeRadiusWithUnit(unit: Int, radius: Float): Builder {
            var radius = radius
            if (unit != UNIT_PX) {
                radius =
                    DensityUtils.dpToPx(context, radius).toFloat()
            }
            arguments.putFloat(ARG_SHAPE_RADIUS_NAME, radius)
            return this
        }

        fun setShadowColor(@ColorInt color: Int): Builder {
            // Passing alpha 1 sends an opaque colour down the 75 percent path, so opaque black
            // ends up with alpha 191.
            return setShadowColorWithAlpha(color, 1f)
        }

        fun setShadowColorWithAlpha(
            @ColorInt color: Int, @FloatRange(
                from = 0.0,
                to = 1.0
            ) alpha: Float
        ): Builder {
            var color = color
            // Colours that already carry their own alpha are stored unchanged.
            if (Color.alpha(color) == 255) {
                var a = 0
                // 1 itself counts as out of range; e.g. 0.5 gives alpha 127, and 1 or -0.2 gives
                // 191.
                if (alpha >= 1 || alpha < 0) {
                    // 不在 0-1 之间则默认为 75%
                    a = (255f * 0.75f).toInt()
                } else {
                    a = (255f * alpha).toInt()
                }
                color = Color.argb(
                    a,
                    Color.red(color),
                    Color.green(color),
                    Color.blue(color)
                )
            }
            arguments.putInt(ARG_SHADOW_COLOR_NAME, color)
            return this
        }

        fun setShadowRadius(radius: Float): Builder {
            return setShadowRadiusWithUnit(UNIT_PX, radius)
        }

        fun setShadowRadiusWithUnit(unit: Int, radius: Float): Builder {
            var radius = radius
            if (unit != UNIT_PX) {
                radius =
                    DensityUtils.dpToPx(context, radius).toFloat()
            }
            arguments.putFloat(ARG_SHADOW_RADIUS_NAME, radius)
            return this
        }

        /**
         * Uses the same side bits as shadowSlides: 1 top, 2 right, 4 bottom, 8 left.
         */
        fun setShadowSlides(slides: Int): Builder {
            arguments.putInt(ARG_SHADOW_SLIDES_NAME, slides)
            return this
        }

        /**
         * Stored as pixels; unlike the radii, offsets have no unit conversion.
         */
        fun setShadowDx(dx: Float): Builder {
            arguments.putFloat(ARG_SHADOW_DIFF_X_NAME, dx)
            return this
        }

        fun setShadowDy(dy: Float): Builder {
            arguments.putFloat(ARG_SHADOW_DIFF_Y_NAME, dy)
            return this
        }

        fun setOutColor(@ColorInt color: Int): Builder {
            arguments.putInt(ARG_OUT_COLOR_NAME, color)
            return this
        }

        /**
         * Corner bits: 1 top-left, 2 bottom-left, 4 top-right, 8 bottom-right.
         */
        fun setOutSides(sides: Int): Builder {
            arguments.putInt(ARG_OUT_SIDES_NAME, sides)
            return this
        }

        fun setBorderColor(@ColorInt color: Int): Builder {
            arguments.putInt(ARG_BORDER_COLOR_NAME, color)
            return this
        }

        /**
         * Stored as pixels with no unit conversion.
         */
        fun setBorderWidth(width: Float): Builder {
            arguments.putFloat(ARG_BORDER_WIDTH_NAME, width)
            return this
        }

        /**
         * Any exception from the constructor is printed and turned into null.
         */
        fun build(): ShadowDrawable? {
            return try {
                ShadowDrawable(context, arguments)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Does nothing to the view when build returns null.
         */
        fun into(view: View) {
            val drawable = build()
            if (drawable != null) {
                applyBackground(view, drawable)
            }
        }

        init {
            arguments = Bundle()
        }
    }

    companion object {
        private const val TAG = "ShadowDrawable"

        /**
         * 单位
         */
        const val UNIT_PX = 0 //像素

        //形状
        private const val ARG_SHAPE_TYPE_NAME = "arg.shape.type.name"
        /**
         * These keys only link the Builder's Bundle to the constructor's reads.
         */
        private const val ARG_SHAPE_COLOR_NAME = "arg.shape.color.name"
        private const val ARG_SHAPE_RADIUS_NAME = "arg.shape.radius.name"

        //阴影
        private const val ARG_SHADOW_COLOR_NAME = "arg.shadow.color.name"
        private const val ARG_SHADOW_RADIUS_NAME = "arg.shadow.radius.name"
        private const val ARG_SHADOW_SLIDES_NAME = "arg.shadow.slides.name"
        private const val ARG_SHADOW_DIFF_X_NAME = "arg.shadow.diff.x.name"
        private const val ARG_SHADOW_DIFF_Y_NAME = "arg.shadow.diff.y.name"

        //边框
        private const val ARG_BORDER_COLOR_NAME = "arg.border.color.name"
        private const val ARG_BORDER_WIDTH_NAME = "arg.border.width.name"

        //进出
        private const val ARG_OUT_COLOR_NAME = "arg.out.color.name"
        private const val ARG_OUT_SIDES_NAME = "arg.out.sides.name"


        /**
         * The view is forced onto a software layer because the shadow comes from
         * Paint.setShadowLayer on shapes, which relies on software rendering there.
         */
        fun applyBackground(view: View, shadowDrawable: Drawable) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            ViewCompat.setBackground(view, shadowDrawable)
        }
    }
}
