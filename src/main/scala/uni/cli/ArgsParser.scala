/*
 * Parses command-line arguments through one shared cursor. eachArg stores the args and the usage
 * function in the object's fields, then passes each arg to the caller's cases. Inside a case,
 * consumeNext, nextInt and the other readers move that same index forward, so eachArg's own step
 * then skips the values they took. These readers work only while eachArg is running. A usage
 * function returns Nothing, so any refusal ends the parse, either by exiting through exitFn or, in
 * a test, by throwing.
 */
package uni.cli

import scala.util.Try

object ArgsParser:
  /** How the program exits; a test can swap it. */
  var exitFn: Int => Nothing = status => sys.exit(status)
  /** Runs once eachArg has taken every arg. */
  var hook: () => Unit = () => ()

  private var args: Seq[String] = Nil
  private var index = 0
  private var usage: String => Nothing = _usage(_)

  def eachArg(args: Seq[String], usage: String => Nothing)(pf: PartialFunction[String, Unit]): Unit =
    this.args = args
    this.usage = usage
    index = 0
    while index < args.length do
      // An arg that no case matches goes to usage. Usage never returns, so the loop stops at the
      // first unknown arg.
      pf.applyOrElse(args(index), x => usage(s"unrecognized arg [$x]"))
      index += 1
    hook()

  def thisArg: String = args(index)

  def peekNext: String = args.lift(index + 1).getOrElse("")

  def consumeNext: String =
    // For the args "-n" alone: index 0 and 0+1 >= 1, so this reports "missing value after [-n]"
    // before index can move past the end.
    if index + 1 >= args.length then usage(s"missing value after [$thisArg]")
    index += 1
    thisArg

  private def parse[T](f: String => T): T =
    val s = consumeNext
    // consumeNext has already moved index onto the value, so args(index - 1) is the option before
    // it. For "-n y" this gives "not a number [y] after [-n]".
    Try(f(s)).getOrElse(usage(s"not a number [$s] after [${args(index - 1)}]"))

  def consumeInt: Int = parse(_.toInt)
  def nextInt: Int = consumeInt
  def consumeLong: Long = parse(_.toLong)
  def nextLong: Long = consumeLong
  def nextDouble: Double = parse(_.toDouble)

  def showUsage(m: String = "", info: Seq[String] = Nil): Unit =
    if m.nonEmpty then System.err.print(s"$m\n")
    System.err.print(s"usage: $progName <options>\n")
    info.filter(_.nonEmpty).foreach(x => System.err.print(s"$x\n"))

  def _usage(m: String = "", info: Seq[String] = Nil): Nothing =
    showUsage(m, info)
    exitFn(1)

  /** The main class: the first word of the java command line. */
  private def mainClass: String = sys.props.getOrElse("sun.java.command", "").split("""\s+""")(0)

  /** a.b.Name$ gives Name */
  def progNameFromClassname(name: String): String = name.replaceAll(".*[.]", "").replaceAll("[$].*", "")

  /**
   * Without the property, the name is the simple name of the main class, with its package and any
   * part from '$' on removed.
   */
  def progName: String = sys.props.getOrElse("scala.source.names", progNameFromClassname(mainClass))

  def progPath: String = sys.props.getOrElse("scala.sources",
    Try(uni.posx(java.nio.file.Paths.get(Class.forName(mainClass).getProtectionDomain.getCodeSource.getLocation.toURI))).getOrElse(""))
