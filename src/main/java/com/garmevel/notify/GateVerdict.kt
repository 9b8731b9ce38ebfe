/*
 * Gate decision: allow delivery, or name the gate that blocked it.
 */
package com.garmevel.notify

enum class GateVerdict { ALLOW, BLOCKED_BY_MASTER, BLOCKED_BY_DND }
