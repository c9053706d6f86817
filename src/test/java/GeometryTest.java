/*
 * Checks vector helpers on a sketch object that is never run, so Point and Vector are made with
 * sketch.new. triangleNormal is the unscaled cross product of the edges from the first point, and
 * the mixed product of the x and y unit vectors with w is w's z.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** triangleNormal, mixedProduct and Point.interp. */
class GeometryTest {
    @Test
    void normalsMixedProductsAndInterpolation() {
        puppetShowUI sketch = new puppetShowUI();
        puppetShowUI.Vector normal = sketch.triangleNormal(sketch.new Point(1, 1, 0), sketch.new Point(3, 1, 0), sketch.new Point(1, 4, 0));
        // (2,0,0) x (0,3,0): twice the area, along +z for this winding.
        assertEquals(0f, normal.x);
        assertEquals(0f, normal.y);
        assertEquals(6f, normal.z);
        // Swapping the last two points reverses the winding and so the sign of the normal.
        assertEquals(-6f, sketch.triangleNormal(sketch.new Point(1, 1, 0), sketch.new Point(1, 4, 0), sketch.new Point(3, 1, 0)).z);
        puppetShowUI.Vector x = sketch.new Vector(1, 0, 0);
        puppetShowUI.Vector y = sketch.new Vector(0, 1, 0);
        assertEquals(2f, sketch.mixedProduct(x, y, sketch.new Vector(5, 5, 2)));
        assertEquals(0f, sketch.mixedProduct(x, y, sketch.new Vector(5, 5, 0)));
        puppetShowUI.Point p = sketch.new Point(0, 0).interp(0.3f, sketch.new Point(10, -20, 5));
        assertEquals(3f, p.x, 1e-6f);
        assertEquals(-6f, p.y, 1e-6f);
        assertEquals(1.5f, p.z, 1e-6f);
    }
}
