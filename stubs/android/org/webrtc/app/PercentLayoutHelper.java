// Stand-in for androidx.percentlayout's PercentLayoutHelper (not served).
package org.webrtc.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for androidx.percentlayout's PercentLayoutHelper (its artifact is not served), with
 * the members CSPercentFrameLayout uses. A child's layout_widthPercent and layout_heightPercent
 * (for example "30%") size it as a share of the parent; the child's own params are kept and put
 * back after each layout.
 */
public class PercentLayoutHelper {

    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    public static void fetchWidthAndHeight(ViewGroup.LayoutParams params, TypedArray array, int widthAttr, int heightAttr) {
        params.width = array.getLayoutDimension(widthAttr, 0);
        params.height = array.getLayoutDimension(heightAttr, 0);
    }

    /**
     * Sets each percent-sized child's width and height from the parent's measure specs.
     */
    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int widthHint = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int heightHint = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0, N = host.getChildCount(); i < N; i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.fillLayoutParams(params, widthHint, heightHint);
                }
            }
        }
    }

    /**
     * Reads layout_widthPercent and layout_heightPercent from the attributes; null when neither
     * is given.
     */
    public static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        PercentLayoutInfo info = null;
        if (attrs == null) {
            return null;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name.equals("layout_widthPercent") || name.equals("layout_heightPercent")) {
                float value = parsePercent(attrs.getAttributeValue(i));
                if (value < 0) {
                    continue;
                }
                if (info == null) {
                    info = new PercentLayoutInfo();
                }
                if (name.equals("layout_widthPercent")) {
                    info.widthPercent = value;
                } else {
                    info.heightPercent = value;
                }
            }
        }
        return info;
    }

    private static float parsePercent(String value) {
        try {
            return Float.parseFloat(value.replace("%", "").trim()) / 100f;
        } catch (Exception e) {
            return -1f;
        }
    }

    public void restoreOriginalParams() {
        for (int i = 0, N = host.getChildCount(); i < N; i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.restoreLayoutParams(params);
                }
            }
        }
    }

    /**
     * True when a percent-sized child measured smaller than it asked for with WRAP_CONTENT
     * allowed; that child is then given WRAP_CONTENT and the caller measures again.
     */
    public boolean handleMeasuredStateTooSmall() {
        boolean needsSecondMeasure = false;
        for (int i = 0, N = host.getChildCount(); i < N; i++) {
            View view = host.getChildAt(i);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    if ((view.getMeasuredWidthAndState() & View.MEASURED_STATE_TOO_SMALL) != 0
                            && info.widthPercent >= 0 && info.preservedWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        needsSecondMeasure = true;
                    }
                    if ((view.getMeasuredHeightAndState() & View.MEASURED_STATE_TOO_SMALL) != 0
                            && info.heightPercent >= 0 && info.preservedHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        needsSecondMeasure = true;
                    }
                }
            }
        }
        return needsSecondMeasure;
    }

    /**
     * Percentages as fractions (0.3 for 30%); -1 when not given.
     */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        int preservedWidth;
        int preservedHeight;

        public PercentLayoutInfo() {
        }

        void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            preservedWidth = params.width;
            preservedHeight = params.height;
            if (widthPercent >= 0) {
                params.width = Math.round(widthHint * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            }
        }

        void restoreLayoutParams(ViewGroup.LayoutParams params) {
            if (widthPercent >= 0) {
                params.width = preservedWidth;
            }
            if (heightPercent >= 0) {
                params.height = preservedHeight;
            }
        }
    }

    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }
}
