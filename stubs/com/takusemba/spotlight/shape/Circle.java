// Stand-in for the Spotlight library: a circular spot.
package com.takusemba.spotlight.shape;

public class Circle {
    private float radius;

    public Circle(float radius) {
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }
}
