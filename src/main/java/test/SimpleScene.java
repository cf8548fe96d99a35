/*
 * Animates a polygon whose corners ride a rose curve, drawn with OpenGL immediate mode in an AWT
 * window. Each display call runs update, which rebuilds the corner list from the advancing angle
 * theta and phase offset, then render, which draws that list as a triangle fan around the origin.
 * Key presses change the speed, the petal factor K, the corner count and the colors. The three
 * color lists must hold one entry per corner, because render indexes them in step with the points.
 */
package test;

import com.jogamp.opengl.util.FPSAnimator;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.Random;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;

public class SimpleScene implements GLEventListener, KeyListener {
    private double theta = 0;
    private double s = 0;
    private double c = 0;
    private double x1 = 0;
    private double x2 = 0;
    private double x3 = 0;
    private double y1 = 0;
    private double y2 = 0;
    private double y3 = 0;
    private Random r = new Random();
    private LinkedList<Float> mRojo = new LinkedList<Float>();
    private LinkedList<Float> mVerde = new LinkedList<Float>();
    private LinkedList<Float> mAzul = new LinkedList<Float>();
    double marca = Math.PI * 2;
    /**
     * Never drops below 3, because removePunto refuses to go lower.
     */
    private int mNumeroDeLados = 3;
    private LinkedList<Point2D.Double> mPuntos = new LinkedList<Point2D.Double>();
    /**
     * Added to both theta and offset every frame, so the sine argument in update moves by 2 * K *
     * delta per frame: 0.005 at the defaults. A negative value runs the animation backwards.
     */
    double delta = 0.0005;
    double K = 5.0;


    /**
     * render passes mRojo, mVerde and mAzul as the red, green and blue arguments, so these seeds
     * give corner 0 pure red, corner 1 pure green and corner 2 pure blue.
     */
    public SimpleScene() {
        mRojo.add(1.0f);
        mRojo.add(0.0f);
        mRojo.add(0.0f);
        mVerde.add(0.0f);
        mVerde.add(1.0f);
        mVerde.add(0.0f);
        mAzul.add(0.0f);
        mAzul.add(0.0f);
        mAzul.add(1.0f);
    }

    public static void main(String[] args) {
        GLProfile glp = GLProfile.getDefault();
        GLCapabilities caps = new GLCapabilities(glp);
        GLCanvas canvas = new GLCanvas(caps);

        Frame frame = new Frame("AWT Window Test");
        frame.setSize(600, 600);
        frame.add(canvas);
        frame.setVisible(true);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        SimpleScene s = new SimpleScene();
        canvas.addKeyListener(s);
        canvas.addGLEventListener(s);
        canvas.requestFocusInWindow();
        // Calls display, and so update then render, up to 60 times a second.
        final FPSAnimator animator = new FPSAnimator(canvas, 60);
        animator.start();
    }

    @Override
    public void display(GLAutoDrawable drawable) {
        update();
        render(drawable);
    }

    @Override
    public void dispose(GLAutoDrawable drawable) {

    }

    @Override
    public void init(GLAutoDrawable drawable) {

    }

    @Override
    public void reshape(GLAutoDrawable drawable, int x, int y, int w, int h) {

    }

    double offset = 0.0;

    /**
     * Spaces the corners evenly by 2π/n. With three corners the step is about 2.094, so they sit
     * at theta, theta+2.094 and theta+4.189.
     */
    private void update() {
        theta += delta;

        double step = Math.PI * 2 / mNumeroDeLados;
        double angle = theta;
        // Clearing keeps the list length equal to mNumeroDeLados, which render relies on when it
        // indexes the color lists.
        mPuntos.clear();
        for (int i = 0; i < mNumeroDeLados; i++) {
            Point2D.Double punto = new Point2D.Double();
            // radius follows a rose curve r = sin(K * angle)
            double radio = 1 * Math.sin(K * (angle + offset));

            this.y1 = Math.sin(angle) * radio;
            this.x1 = Math.cos(angle) * radio;
            punto.setLocation(this.x1, this.y1);
            mPuntos.add(punto);
            angle += step;
        }
        offset += delta;

    }

    /**
     * The fan is the white centre, then the first corner and the last corner, both still white,
     * then every corner in its own color. This closes the loop: the triangles are
     * centre-first-last, centre-last-first, and then each consecutive pair.
     */
    private void render(GLAutoDrawable drawable) {
        GL2 gl = drawable.getGL().getGL2();
        gl.glClear(GL.GL_COLOR_BUFFER_BIT);

        gl.glBegin(GL.GL_TRIANGLE_FAN);
        gl.glColor3f(1, 1, 1);
        gl.glVertex2d(0, 0);
        // Never empty here, because update always runs first and adds at least three points.
        Point2D.Double punto = mPuntos.get(0); //la primera
        gl.glVertex2d(punto.getX(), punto.getY());
        punto = mPuntos.get(mPuntos.size() - 1); //la ultima
        gl.glVertex2d(punto.getX(), punto.getY());
        for (int i = 0; i < mPuntos.size(); i++) {
            punto = mPuntos.get(i);
            gl.glColor3f(mRojo.get(i), mVerde.get(i), mAzul.get(i));
            gl.glVertex2d(punto.getX(), punto.getY());
        }
        gl.glEnd();
    }


    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_UP:
                delta += 0.00001;
                break;
            case KeyEvent.VK_DOWN:
                delta -= 0.00001;
                break;
            case KeyEvent.VK_ESCAPE:
                System.exit(0);
                break;
            case KeyEvent.VK_C:
                doColor();
                break;
            case KeyEvent.VK_S: //up
                K += 0.5;
                break;
            case KeyEvent.VK_X: //down
                K -= 0.5;
                break;
            case KeyEvent.VK_F: //up
                delta += 0.0001;
                break;
            case KeyEvent.VK_V: //down
                delta -= 0.0001;
                break;
            case KeyEvent.VK_I:
                // Reverses the direction without changing the speed.
                delta *= -1;
                break;
            case KeyEvent.VK_A:
                addPunto();
                break;
            case KeyEvent.VK_Z:
                removePunto();
                break;

        }
    }

    /**
     * Dropping the first color shifts every remaining color one corner earlier.
     */
    private void removePunto() {
        if (mNumeroDeLados > 3) {
            mNumeroDeLados--;
            mRojo.removeFirst();
            mVerde.removeFirst();
            mAzul.removeFirst();
        }
    }

    /**
     * The new corner takes a random color, appended so that it lines up with the last point.
     */
    private void addPunto() {
        this.mNumeroDeLados++;
        mRojo.add(r.nextFloat());
        mVerde.add(r.nextFloat());
        mAzul.add(r.nextFloat());

    }

    /**
     * Gives each channel of every corner a fresh value in [0, 1).
     */
    private void doColor() {
        for (int i = 0; i < mRojo.size(); i++) {
            mRojo.set(i, r.nextFloat());
            mVerde.set(i, r.nextFloat());
            mAzul.set(i, r.nextFloat());
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {

    }


}
