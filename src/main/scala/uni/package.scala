/*
 * Gathers extension methods, the round and isValidMsysPath helpers, the command-line argument
 * parser's members, the matrix and vector types, and merge and groupBy from subpackages into the
 * uni namespace, so that one import of uni reaches them all. It also defines two cksum overloads
 * that hand their input straight to Cksum.
 */
package uni

export pathExts.*

export stringExts.*

export helpers.round

export helpers.isValidMsysPath

import uni.cli.ArgsParser
export ArgsParser.nextDouble
export ArgsParser.consumeInt
export ArgsParser.exitFn
export ArgsParser.exitFn_=
export ArgsParser.progPath
export ArgsParser.thisArg
export ArgsParser.hook
export ArgsParser.hook_=
export ArgsParser.consumeLong
export ArgsParser.nextLong
export ArgsParser.showUsage
export ArgsParser.progName
export ArgsParser.consumeNext
export ArgsParser.progNameFromClassname
export ArgsParser.peekNext
export ArgsParser.eachArg
export ArgsParser.nextInt
export ArgsParser._usage

import io.Cksum

export data.MatD
export data.MatB
export data.MatF

export data.CVecD
export data.RVecD

export data.CVecF
export data.RVecF

export data.CVecB
export data.RVecB

export data.CVec

export data.RVec

export data.MatElem

export data.loadMatD

export io.AggOp
export io.JoinType

export io.matResultOps.merge
export io.matResultOps.groupBy

/**
 * Returns whatever pair of Longs Cksum.cksum produces, adding no handling of its own.
 */
def cksum(bytes: Array[Byte]): (Long, Long)    = Cksum.cksum(bytes)
/**
 * The Iterator overload lets bytes be checksummed without first being collected into an array.
 */
def cksum(bytes: Iterator[Byte]): (Long, Long) = Cksum.cksum(bytes)
