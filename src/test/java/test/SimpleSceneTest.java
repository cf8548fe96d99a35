/*
 * Tests SimpleScene as a GL event listener by rendering it into a 64 by 64 offscreen drawable
 * whose GL is wrapped in a tracing GL that prints each call into an in-memory buffer. Most tests
 * press keys on the scene directly, then call frame(), which clears the buffer, displays once and
 * parses the glColor3f and glVertex2d arguments back into numbers. The helpers corners, colour and
 * vertex read that list by a fixed layout: centre colour, centre vertex, two repeated corner
 * vertices, then a colour and vertex pair per corner. One test instead runs main and inspects the
 * window it opens.
 */
package test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.media.opengl.GLAnimatorControl;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLDrawableFactory;
import javax.media.opengl.GLOffscreenAutoDrawable;
import javax.media.opengl.GLProfile;
import javax.media.opengl.TraceGL2;
import javax.media.opengl.awt.GLCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the scene on a real offscreen GL drawable whose GL calls are traced, so that each frame can
 * be read back as the colours and corners that render drew.
 */
public class SimpleSceneTest {
    /**
     * The group captures everything inside the parentheses, and only these two call names match,
     * so every other traced call is skipped.
     */
    private static final Pattern CALL = Pattern.compile("gl(?:Color3f|Vertex2d)\\((.*)\\)");
    private static final double[] RED = {1, 0, 0};
    private static final double[] GREEN = {0, 1, 0};
    private static final double[] BLUE = {0, 0, 1};

    private final SimpleScene scene = new SimpleScene();
    private final ByteArrayOutputStream trace = new ByteArrayOutputStream();
    private GLOffscreenAutoDrawable drawable;

    @Before
    public void setUp() {
        GLProfile profile = GLProfile.getDefault();
        drawable = GLDrawableFactory.getFactory(profile)
                .createOffscreenAutoDrawable(null, new GLCapabilities(profile), null, 64, 64);
        drawable.display(); // creates the GL context, so that its GL can be traced
        // From here on every display prints its calls into trace, which frame() then reads.
        drawable.setGL(new TraceGL2(drawable.getGL().getGL2(), new PrintStream(trace)));
        drawable.addGLEventListener(scene);
    }

    @After
    public void tearDown() {
        drawable.destroy();
    }

    /** Draws one frame and returns the arguments of every glColor3f (3) and glVertex2d (2) call. */
    private List<double[]> frame() {
        // Resetting drops the calls of earlier displays, including the one in setUp, so the list
        // holds exactly one frame.
        trace.reset();
        drawable.display();
        List<double[]> calls = new ArrayList<double[]>();
        Matcher m = CALL.matcher(trace.toString());
        while (m.find()) {
            // Strips any "<word> " tag ahead of an argument before splitting, so "<float> 1.0,
            // <float> 0.0, <float> 0.0" becomes three parseable numbers.
            String[] args = m.group(1).replaceAll("<\\w+> ", "").split(", ");
            double[] values = new double[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = Double.parseDouble(args[i]);
            }
            calls.add(values);
        }
        return calls;
    }

    // After the white centre, the first and the last corner, each corner is a colour and a vertex.
    private static int corners(List<double[]> calls) {
        // For example, 10 matched calls give (10 - 4) / 2 = 3 corners.
        return (calls.size() - 4) / 2;
    }

    private static double[] colour(List<double[]> calls, int corner) {
        // Corner 0's colour is call 4 and corner 1's is call 6; each vertex follows its colour, at
        // 5, 7 and so on.
        return calls.get(4 + 2 * corner);
    }

    private static double[] vertex(List<double[]> calls, int corner) {
        return calls.get(5 + 2 * corner);
    }

    private void press(int key) {
        // The Canvas only serves as the event source; keyPressed is called directly, so no window
        // or focus is needed.
        scene.keyPressed(new KeyEvent(new Canvas(), KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    public void mainOpensTheWindowAndStartsTheAnimator() {
        SimpleScene.main(new String[0]);
        Frame window = null;
        for (Frame frame : Frame.getFrames()) {
            // If several frames carry this title, the last one found is used.
            if ("AWT Window Test".equals(frame.getTitle())) {
                window = frame;
            }
        }
        GLAnimatorControl animator = ((GLCanvas) window.getComponent(0)).getAnimator();
        // The state is read before the animator is stopped and the window disposed, so cleanup
        // happens even when the asserts fail.
        boolean animating = animator.isAnimating();
        animator.stop();
        window.dispose();
        assertTrue(animating);
        assertEquals(new Dimension(600, 600), window.getSize());
    }

    @Test
    public void frameDrawsWhiteCentreThenEachCornerOnTheRoseInItsOwnColour() {
        // The first frame is discarded, so the checked frame shows the scene after two updates.
        frame();
        List<double[]> calls = frame();
        assertEquals(3, corners(calls));
        assertArrayEquals(new double[] {1, 1, 1}, calls.get(0), 0);
        assertArrayEquals(new double[] {0, 0}, calls.get(1), 0);
        // Calls 2 and 3 repeat the first and the last corner's vertex.
        assertArrayEquals(vertex(calls, 0), calls.get(2), 0);
        assertArrayEquals(vertex(calls, 2), calls.get(3), 0);
        double[][] colours = {RED, GREEN, BLUE};
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(colours[i], colour(calls, i), 0);
            // Two frames have moved theta by 2 delta, and the offset by the delta added after the first.
            double angle = 2 * scene.delta + i * 2 * Math.PI / 3;
            double radius = Math.sin(scene.K * (angle + scene.delta));
            assertArrayEquals(new double[] {Math.cos(angle) * radius, Math.sin(angle) * radius},
                    vertex(calls, i), 1e-9);
        }
    }

    @Test
    public void speedKeysMoveDeltaByTheirStep() {
        double start = scene.delta;
        press(KeyEvent.VK_UP);
        // Up and Down step by 0.00001, F and V by 0.0001, so each pair cancels back to the start.
        assertEquals(start + 0.00001, scene.delta, 1e-12);
        press(KeyEvent.VK_DOWN);
        assertEquals(start, scene.delta, 1e-12);
        press(KeyEvent.VK_F);
        assertEquals(start + 0.0001, scene.delta, 1e-12);
        press(KeyEvent.VK_V);
        assertEquals(start, scene.delta, 1e-12);
    }

    @Test
    public void reverseKeyFlipsTheDirectionAtTheSameSpeed() {
        double start = scene.delta;
        press(KeyEvent.VK_I);
        // The tolerance of 0 requires an exact negation, with no change in size.
        assertEquals(-start, scene.delta, 0);
    }

    @Test
    public void petalKeysMoveKByHalf() {
        double start = scene.K;
        press(KeyEvent.VK_S);
        assertEquals(start + 0.5, scene.K, 0);
        press(KeyEvent.VK_X);
        assertEquals(start, scene.K, 0);
    }

    @Test
    public void cornerKeysAddAndDropCornersButNeverBelowThree() {
        // The added fourth corner takes some three-part colour while the existing corners keep
        // theirs.
        press(KeyEvent.VK_A);
        List<double[]> calls = frame();
        assertEquals(4, corners(calls));
        assertArrayEquals(BLUE, colour(calls, 2), 0);
        assertEquals(3, colour(calls, 3).length);

        press(KeyEvent.VK_Z);
        calls = frame();
        assertEquals(3, corners(calls));
        assertArrayEquals(GREEN, colour(calls, 0), 0); // the first colour went with the corner

        // A second Z at three corners leaves the count at three.
        press(KeyEvent.VK_Z);
        assertEquals(3, corners(frame()));
    }

    @Test
    public void colourKeyGivesEveryCornerFreshColours() {
        press(KeyEvent.VK_C);
        List<double[]> calls = frame();
        double[][] seeds = {RED, GREEN, BLUE};
        for (int i = 0; i < 3; i++) {
            // This only checks that each colour differs from its seed, not what the new values
            // are.
            assertFalse(Arrays.equals(seeds[i], colour(calls, i)));
        }
    }
}
