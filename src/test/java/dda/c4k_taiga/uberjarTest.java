/*
 * Tests that uberjar's static main hands its arguments to the namespace's -main var, and that
 * equals, hashCode, toString and clone call the -equals, -hashCode, -toString and -clone vars when
 * they are bound, otherwise acting like Object. Each test that changes a var restores or unbinds
 * it in finally.
 */
package dda.c4k_taiga;

import static org.junit.Assert.*;

import clojure.lang.Compiler;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;
import java.io.StringWriter;
import org.junit.Test;

public class uberjarTest {

    private static Var var(String name) {
        return RT.var("dda.c4k-taiga.uberjar", name);
    }

    private static Object eval(String code) {
        return Compiler.eval(RT.readString(code));
    }

    @Test
    public void mainHandsTheCommandLineToClojureMain() {
        StringWriter out = new StringWriter();
        // Binds *out* to the writer for this thread only, so the printed result of the -e form is
        // captured.
        Var.pushThreadBindings(RT.map(RT.OUT, out));
        try {
            // The assertion expects the printed string to start with a double quote.
            uberjar.main(new String[] {"-e", "(str (dda.c4k_taiga.uberjar.))"});
        } finally {
            Var.popThreadBindings();
        }
        assertTrue(out.toString(), out.toString().startsWith("\"dda.c4k_taiga.uberjar@"));
    }

    @Test
    public void mainReportsAnUnboundMain() {
        // Instantiating first makes sure the class is initialised before its var is touched.
        new uberjar();
        Var main = var("-main");
        Object root = main.getRawRoot();
        // With no root, main throws UnsupportedOperationException naming the var, and finally
        // rebinds the saved root.
        main.unbindRoot();
        try {
            Exception e = assertThrows(UnsupportedOperationException.class, () -> uberjar.main(new String[0]));
            assertEquals("dda.c4k-taiga.uberjar/-main not defined", e.getMessage());
        } finally {
            main.bindRoot(root);
        }
    }

    private static void assertObjectFallback() {
        uberjar a = new uberjar();
        assertTrue(a.equals(a));
        assertFalse(a.equals(new uberjar()));
        // The fallback hash is the identity hash, and toString is the class name plus that hash in
        // hex.
        assertEquals(System.identityHashCode(a), a.hashCode());
        assertEquals("dda.c4k_taiga.uberjar@" + Integer.toHexString(a.hashCode()), a.toString());
        assertThrows(CloneNotSupportedException.class, a::clone);
    }

    @Test
    public void objectMethodsUseTheNamespaceFnsOrFallBackToObject() {
        String[] names = {"-equals", "-toString", "-hashCode", "-clone"};
        try {
            assertObjectFallback();
            var("-equals").bindRoot(eval("(fn [_ o] (identical? o :same))"));
            var("-toString").bindRoot(eval("(constantly \"mine\")"));
            var("-hashCode").bindRoot(eval("(constantly 42)"));
            var("-clone").bindRoot(eval("(constantly :copy)"));
            uberjar a = new uberjar();
            assertTrue(a.equals(Keyword.intern("same")));
            assertEquals("mine", a.toString());
            assertEquals(42, a.hashCode());
            assertEquals(Keyword.intern("copy"), a.clone());
            // Rebinding after construction changes an existing instance's result, so the var is
            // read on each call.
            var("-toString").bindRoot(eval("(constantly \"again\")"));
            assertEquals("again", a.toString());
            for (String name : names) {
                // A nil root, not only an unbound one, falls back to the Object behaviour.
                var(name).bindRoot(null);
            }
            assertObjectFallback();
        } finally {
            for (String name : names) {
                var(name).unbindRoot();
            }
        }
    }
}
