package com.quararex.woa;

/**
 * DEFAULT sends the parameters as a GET query, POST as a form body.
 */
enum RequestMode {
    DEFAULT, POST
}
