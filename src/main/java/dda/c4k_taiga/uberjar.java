/*
 * Forwards the program entry point and the equals, toString, hashCode and clone methods to
 * functions held in Clojure Vars of the dda.c4k-taiga.uberjar namespace. That namespace is loaded
 * once, when the class is initialized. Each call reads its Var at that moment, and it falls back
 * to Object's behaviour when the Var is unbound or nil.
 */
package dda.c4k_taiga;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

public class uberjar {

    /**
     * Vars are looked up each call rather than cached as functions, so a redefinition is picked up
     * immediately.
     */
    private static final Var mainVar = Var.internPrivate("dda.c4k-taiga.uberjar", "-main");
    private static final Var equalsVar = Var.internPrivate("dda.c4k-taiga.uberjar", "-equals");
    private static final Var toStringVar = Var.internPrivate("dda.c4k-taiga.uberjar", "-toString");
    private static final Var hashCodeVar = Var.internPrivate("dda.c4k-taiga.uberjar", "-hashCode");
    private static final Var cloneVar = Var.internPrivate("dda.c4k-taiga.uberjar", "-clone");

    static {
        try {
          // Loading binds the Vars before any method uses them, and a load failure aborts class
          // initialization.
          Util.loadWithClass("/dda/c4k_taiga/uberjar", uberjar.class);
        } catch(Throwable e) {
          throw uberjar.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        Object f = equalsVar.isBound() ? equalsVar.get() : null;
        if(f != null) {
          // The function must return a Boolean, otherwise the cast throws ClassCastException.
          return ((Boolean)((IFn)f).invoke(this, o)).booleanValue();
        } else {
          return super.equals(o);
        }
    }

    @Override
    public String toString() {
        Object f = toStringVar.isBound() ? toStringVar.get() : null;
        if(f != null) {
          return (String) ((IFn)f).invoke(this);
        } else {
          return super.toString();
        }
    }

    @Override
    public int hashCode() {
        Object f = hashCodeVar.isBound() ? hashCodeVar.get() : null;
        if(f != null) {
          // Any Number is accepted and narrowed with intValue, so a Long result of 2^32+1 yields
          // 1.
          return ((Number)((IFn)f).invoke(this)).intValue();
        } else {
          return super.hashCode();
        }
    }

    @Override
    public Object clone() {
        Object f = cloneVar.isBound() ? cloneVar.get() : null;
        if(f != null) {
          return ((IFn)f).invoke(this);
        } else {
          try {
            return super.clone();
          } catch(Throwable e) {
            // The checked exception from Object.clone is rethrown without wrapping.
            throw uberjar.<RuntimeException>sneakyThrow(e);
          }
        }
    }

    public static void main(String[] args) {
        Object f = mainVar.isBound() ? mainVar.get() : null;
        // applyTo spreads the seq so each string becomes a separate argument, and empty args give
        // a nil seq.
        if(f != null) {
          ((IFn)f).applyTo(RT.seq(args));
        } else {
          throw new UnsupportedOperationException("dda.c4k-taiga.uberjar/-main not defined");
        }
    }

    // Rethrows any Throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
      // The cast is erased at runtime, so the original Throwable propagates unchanged.
      throw (T)e;
    }
}
