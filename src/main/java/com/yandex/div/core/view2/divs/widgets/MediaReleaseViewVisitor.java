/*
 * Declares a final class whose constructor passes zero to CloseableKt's constructor.
 */
package com.yandex.div.core.view2.divs.widgets;

import kotlin.io.CloseableKt;

public final class MediaReleaseViewVisitor extends CloseableKt {
    public MediaReleaseViewVisitor() {
        super(0);
    }
}
