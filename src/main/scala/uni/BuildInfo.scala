/*
 * Holds fixed build identity strings: project name plus project, Scala and sbt versions.
 */
package uni

case object BuildInfo:
  val name = "uni"
  val version = "0.14.0"
  val scalaVersion = "3.7.0"
  val sbtVersion = "1.12.8"
  /**
   * Joins all four fields into one comma-separated "label: value" line.
   */
  override val toString: String =
    "name: %s, version: %s, scalaVersion: %s, sbtVersion: %s" format (
      name,
      version,
      scalaVersion,
      sbtVersion,
    )
