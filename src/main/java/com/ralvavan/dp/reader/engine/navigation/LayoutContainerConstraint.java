/*
 * Computes where a rectangle's top-left must go to respect a limit rectangle. On each axis, a rect
 * larger than the limit is clamped so it keeps covering it, and a smaller one is centred. Every
 * call returns the same static Point and overwrites it.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.util.Log;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.Constants.Rect;

public class LayoutContainerConstraint
{

    private static Point sPointResult = new Constants.Point();

    /**
     * Example: limit width 1000 at x 0, rect width 1500. At x -600 the rect becomes -500 because
     * -600 < -500, and at x 30 it becomes 0. Clamped values are rounded; centring uses only the
     * limit size, not its origin.
     */
    public static Point getConstrainedRectangleTopLeft(Rect rect, Rect rectLimit)
    {
        sPointResult.x = rect.origin.x;
        sPointResult.y = rect.origin.y;

        if (rect.size.width > rectLimit.size.width)
        {
            if (rect.origin.x < rectLimit.size.width - rect.size.width)
            {
                sPointResult.x = Math.round(rectLimit.size.width - rect.size.width);
            }
            if (rect.origin.x > rectLimit.origin.x)
            {
                sPointResult.x = Math.round(rectLimit.origin.x);
            }
        }
        else
        {
            // Centrage horizontal
            sPointResult.x = rectLimit.size.width / 2.0 - rect.size.width / 2.0;
        }

        if (rect.size.height > rectLimit.size.height)
        {
            if (rect.origin.y < rectLimit.size.height - rect.size.height)
            {
                Log.v(">> MOVE", ">> \t" + rect.origin.y + "/" + (rectLimit.size.height - rect.size.height) + "/" + (rect.origin.y < rectLimit.size.height - rect.size.height));
                sPointResult.y = Math.round(rectLimit.size.height - rect.size.height);
            }
            if (rect.origin.y > rectLimit.origin.y)
            {
                Log.v(">> MOVE", ">> \t" + rect.origin.y + "/" + rectLimit.origin.y);
                sPointResult.y = Math.round(rectLimit.origin.y);
            }
        }
        else
        {
            // Centrage vertical
            sPointResult.y = rectLimit.size.height / 2.0 - rect.size.height / 2.0;
        }

        return sPointResult;
    }
}
