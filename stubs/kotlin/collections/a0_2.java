// Stand-in for the shrunk kotlin-stdlib class the code was built against (kotlin.collections.ArraysKt,
// renamed a0_2 by the shrinker); jc is its Array<T>.firstOrNull().
package kotlin.collections;

public final class a0_2 {
    private a0_2() {
    }

    public static <T> T jc(T[] array) {
        return array.length == 0 ? null : array[0];
    }
}
