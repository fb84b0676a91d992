package com.pritario.bpo.bdewmessagevalidator;

import lombok.experimental.Delegate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger of the validator; every call goes to the slf4j logger of the given class.
 */
public class RequestBasedLogger implements Logger {

    @Delegate
    private final Logger delegate;

    public RequestBasedLogger(final Class<?> clazz) {
        this.delegate = LoggerFactory.getLogger(clazz);
    }
}
