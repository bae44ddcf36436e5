/*
 * The all-default parameter gives a no-arg constructor for snapshot mapping.
 */
package com.ixrizo.office.Services.Notifications

class Token(var token: String? = null)
