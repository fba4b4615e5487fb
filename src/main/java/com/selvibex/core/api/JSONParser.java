package com.selvibex.core.api;

/**
 * Base of the parsers that turn server responses into entities.
 */
public abstract class JSONParser
{
}
