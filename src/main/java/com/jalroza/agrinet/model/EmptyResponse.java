package com.jalroza.agrinet.model;

/**
 * A response type that carries no data.
 */
public class EmptyResponse {
}
