/*
 * Exposes the package's C2D_MESSAGE permission name as a constant.
 */
package symptoms.diary.tracker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "symptoms.diary.tracker.permission.C2D_MESSAGE";
    }
}
