/*
 * Forwards each a(String, int) call unchanged to a static accessor on the stored object.
 */
package com.iflytek.thridparty;

final class bi implements bd {
    final bf a;

    bi(bf dispatcher) {
        this.a = dispatcher;
    }

    @Override
    public final void a(String cookie, int event) {
        bf.access$2800(a, cookie, event);
    }
}
