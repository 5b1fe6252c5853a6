/*
 * Declares an empty final class in this package, with no members and no behaviour.
 */
package com.zenmeren.iproma.activities.sample.addNew;

public final class CreateNewSampleActivity$$ExternalSyntheticBackport0 {
}
