// Stand-in: the app calls androidx.activity.e_2.d, which the real androidx.activity library does not have.
package androidx.activity;

public class e_2 {

    public static String d(String first, String second, String third) {
        return first + second + third;
    }
}
