// Stand-in for Getui push's command result message; this stand-in runs no commands, so none is made.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
