/*
 * Returns a random UUID's 32 hex digits, without dashes; context is unused.
 */
package com.quararex.woa;

import android.content.Context;

import java.util.UUID;

class UuidGenerator {
    static String generate(Context context) {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
