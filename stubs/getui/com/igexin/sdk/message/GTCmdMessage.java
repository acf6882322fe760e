/* Stand-in for the Getui push SDK's GTCmdMessage (the SDK is not served here); nothing reads it. */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
