package com.intellij.dfa.analysis.rml.taint.traces

/** A taint flow, step by step: the source of the untrusted data first, the sink it reaches last. */
class DfaTrace(val steps: List<String>)
