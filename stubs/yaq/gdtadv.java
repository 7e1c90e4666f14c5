package yaq;

/**
 * STAND-IN for hidden method bodies: the GDT dispatch code (com.qq.e.comm.plugin.dispatch) calls
 * these in place of bodies that are not given here. Every call is refused, naming its id.
 */
public final class gdtadv {

    private gdtadv() {
    }

    public static void getVresult(int id, int kind, Object... args) {
        throw refused(id);
    }

    public static boolean getZresult(int id, int kind, Object... args) {
        throw refused(id);
    }

    public static Object getobjresult(int id, int kind, Object... args) {
        throw refused(id);
    }

    private static UnsupportedOperationException refused(int id) {
        return new UnsupportedOperationException("hidden method body " + id + " is not given here");
    }
}
