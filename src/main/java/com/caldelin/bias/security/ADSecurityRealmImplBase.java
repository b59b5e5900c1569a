/*
 * An empty class: it declares no fields, methods or behaviour.
 */
package com.caldelin.bias.security;

public class ADSecurityRealmImplBase
{
}
