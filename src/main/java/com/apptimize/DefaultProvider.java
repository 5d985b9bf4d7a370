package com.apptimize;

/** The default {@link Provider}. */
class DefaultProvider implements Provider {
}
