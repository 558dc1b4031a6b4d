/*
 * Declares an empty final class with no members or behavior.
 */
package com.solbevio.kinesis;

public final class KinesisSdk$$ExternalSyntheticBackport0 {
}
